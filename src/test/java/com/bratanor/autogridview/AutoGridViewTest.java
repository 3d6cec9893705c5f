/*
 * Checks the grid and its viewer. show(count) builds a grid of images at paths under /none/ that
 * do not exist, with limit 9 and a Recorder as listener. The Recorder appends one string per
 * callback to events, so tests can check the order of callbacks. The tests cover the cell that
 * shows more images, opening, paging and drag-closing the viewer, showImageViewer without a grid,
 * the column count, a pending retry, the empty list, the failure mark, and the item type read from
 * a file name.
 */
package com.bratanor.autogridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bratanor.R;
import com.bratanor.autogridview.adapter.Cell;
import com.bratanor.autogridview.adapter.ImageViewHolder;
import com.bratanor.autogridview.models.CellType;
import com.bratanor.autogridview.models.ImageLoader.Image;
import com.bratanor.autogridview.models.ItemType;
import com.bratanor.autogridview.request.RequestListener;
import com.bratanor.imageviewer.ImageViewerDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoGridViewTest {
    private FragmentActivity activity;
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private AutoGridView show(int count) {
        List<Image> images = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // None of these files exist, so every image fails to load; tests that depend on
            // loading wait for the fail tag.
            images.add(new Image(i, "/none/" + i + ".png", "/none/" + i + ".png", null, 0, 0));
        }
        AutoGridView grid = new AutoGridView(activity);
        activity.setContentView(grid);
        // With the Recorder as listener, taps, paging and drags on the grid and viewer end up in
        // events.
        AutoGird.Companion.with(activity).load(images).limitCount(9).listener(new Recorder()).into(grid);
        ShadowLooper.idleMainLooper();
        return grid;
    }

    private static View cell(AutoGridView grid, int index) {
        // The index counts attached child views, which line up with cells while the grid sits at
        // its top.
        return ((RecyclerView) grid.findViewById(R.id.recyclerView)).getChildAt(index);
    }

    @Test
    public void moreImagesThanTheLimitEndInAShowMoreCellThatReportsItsTap() {
        AutoGridView grid = show(12);
        List<String> cells = AutoGridExample.cells(grid);
        // Twelve images with limit 9 give exactly nine cells: eight image cells and a last cell
        // that shows more.
        assertEquals(9, cells.size());
        assertEquals("image file 8.png", cells.get(7).substring(0, 16));
        // "+4" is 12 - 8: the ninth cell stands for image 9 and the three images after it, and it
        // shows image 9 beneath the count.
        assertEquals("more +4 over file 9.png", cells.get(8).substring(0, 23));

        cell(grid, 8).performClick();
        // A tap on this cell reports onImageListDetail only, with no press event.
        assertEquals(Arrays.asList("listDetail"), events);
    }

    @Test
    public void tapOnAnImageOpensTheViewerThereAndReportsPagingAndDragToClose() {
        AutoGridView grid = show(12);
        cell(grid, 5).performClick();
        ShadowLooper.idleMainLooper();
        ImageViewerDialogFragment viewer = (ImageViewerDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("ImageViewer");
        assertNotNull(viewer);
        // The sixth cell opens position 5, and the counter "6/12" shows the viewer pages over all
        // twelve images, not only the nine cells.
        assertEquals(5, viewer.getCurrentPosition());
        assertEquals("6/12", AutoGridExample.text(viewer.getView()));

        ViewPager2 pager = (ViewPager2) ((android.view.ViewGroup) viewer.getView()).getChildAt(0);
        // Paging without animation reports onScroll with the new position 2.
        pager.setCurrentItem(2, false);
        assertEquals("3/12", AutoGridExample.text(viewer.getView()));
        View root = viewer.getView();
        // These events drag straight down at x 100 from y 100 to y 400; each is built as
        // obtain(downTime, eventTime, action, x, y, metaState).
        for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 150},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
        }
        ShadowLooper.idleMainLooper();
        // The press comes from the tap before the viewer opened; the drag gives begin, end and
        // then close.
        assertEquals(Arrays.asList("press 5", "scroll 2", "dragBegin", "dragEnd", "close"), events);
    }

    @Test
    public void showImageViewerOpensTheViewerOnTheGivenPositionWithoutAGrid() {
        List<Image> images = Arrays.asList(new Image(1, "/none/1.png", null, null, 0, 0),
                new Image(2, "/none/2.png", null, null, 0, 0), new Image(3, "/none/3.png", null, null, 0, 0));
        AutoGird.Companion.with(Robolectric.buildActivity(FragmentActivity.class).setup().destroy().get());
        AutoGird gird = AutoGird.Companion.with(activity);
        // Position 2 of three images is the last one, so the counter reads "3/3".
        gird.showImageViewer(images, 2, null, null, true, true, true, true, null, null, null, null, null);
        ShadowLooper.idleMainLooper();
        // The viewer opens on the screen that called last, not on the closed one before it.
        ImageViewerDialogFragment viewer = (ImageViewerDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("ImageViewer");
        assertEquals("3/3", AutoGridExample.text(viewer.getView()));
    }

    @Test
    public void aSingleCellTakesTheRowAndALongerListGetsItsColumnsBackAndNonImagesNoImageCell() throws Exception {
        AutoGridView grid = show(1);
        GridLayoutManager layout = (GridLayoutManager) ((RecyclerView) grid.findViewById(R.id.recyclerView)).getLayoutManager();
        // A single cell gets a span count of 1, so it fills the whole row; loading two cells
        // brings the span count back to 3 without idling the looper.
        assertEquals(1, layout.getSpanCount());
        grid.load(Arrays.asList(new Cell(CellType.INSTANCE.getImageData(), "a", null), new Cell(CellType.INSTANCE.getImageData(), "b", null)));
        assertEquals(3, layout.getSpanCount());

        // "note" is not an Image, so its cell gets a holder of another kind, which cells reports
        // by class name.
        AutoGird.Companion.with(activity).load(Arrays.asList(new Image(1, "/none/1.png", null, null, 0, 0), "note")).into(grid);
        ShadowLooper.idleMainLooper();
        // The reload may bind later, so the test waits until exactly two cells are shown.
        AutoGridExample.waitFor(() -> AutoGridExample.cells(grid).size() == 2);
        assertEquals("UnknownViewHolder", AutoGridExample.cells(grid).get(1));
    }

    @Test
    public void aRetryPendingForAFailedImageSkipsOnceItsViewShowsAnotherImage() throws Exception {
        File good = new File(activity.getCacheDir(), "good.png");
        Files.write(good.toPath(), AutoGridExample.png(40, 40));
        AutoGridView grid = new AutoGridView(activity);
        activity.setContentView(grid);
        AutoGird.Companion.with(activity).load(Arrays.asList(new Image(1, "/none/1.png", "/none/1.png", null, 0, 0),
                new Image(2, good.getPath(), good.getPath(), null, 0, 0))).into(grid);
        ShadowLooper.idleMainLooper();
        RecyclerView recycler = grid.findViewById(R.id.recyclerView);
        // Cell 0 shows /none/1.png, which fails to load.
        ImageViewHolder failed = (ImageViewHolder) recycler.getChildViewHolder(cell(grid, 0));
        // Once the failure is marked, a retry for that image can be pending.
        AutoGridExample.waitFor(() -> failed.getImageView().getTag(R.id.image_thumbnail_fail) != null);
        // Binding the same holder to position 1, the good file, mimics a recycled view that now
        // shows another image.
        recycler.getAdapter().onBindViewHolder(failed, 1);
        // Moving the main looper 300 ms ahead lets a pending retry run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Object request = failed.getImageView().getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // The request Glide keeps on the view under this tag names its model, which must still be
        // the good file, not the failed one.
        assertTrue(String.valueOf(request), String.valueOf(request).contains("model=" + good.getPath()));
    }

    @Test
    public void anEmptyListShowsTheEmptyCell() {
        // An empty list gives one cell whose text is "No images".
        assertEquals(Arrays.asList("empty: \"No images\""), AutoGridExample.cells(show(0)));
    }

    @Test
    public void anImageThatFailsToLoadIsMarkedAndShowsTheErrorPlaceholder() throws Exception {
        AutoGridView grid = show(1);
        ImageView image = ((ImageViewHolder) ((RecyclerView) grid.findViewById(R.id.recyclerView))
                .getChildViewHolder(cell(grid, 0))).getImageView();
        AutoGridExample.waitFor(() -> image.getTag(R.id.image_thumbnail_fail) != null);
        assertEquals(1, image.getTag(R.id.image_thumbnail_fail));
        // Tag 1 marks the failure, and the non-null drawable shows that a placeholder replaced the
        // image.
        assertNotNull(image.getDrawable());
    }

    @Test
    public void imagesAtLeastTwoAndAHalfTimesTallerThanWideAndTheScreenShowSubsampledAndVideosAsVideo() {
        AutoGird.Companion.with(activity);
        // 100 pixels more than the screen height, so such an image is taller than the screen.
        int tall = activity.getResources().getDisplayMetrics().heightPixels + 100;
        // Sizes come from the "WxH" in the file name: tall/3 by tall is at least three times as
        // tall as wide and taller than the screen, so it is SUBSAMPLING; tall by tall*2 is only
        // twice as tall, so it is PHOTO.
        assertEquals(ItemType.SUBSAMPLING, new Image(1, "/a/p_" + tall / 3 + "x" + tall + ".jpg", null, null, 0, 0).itemType());
        assertEquals(ItemType.PHOTO, new Image(1, "/a/p_" + tall + "x" + tall * 2 + ".jpg", null, null, 0, 0).itemType());
        // The .mp4 extension, even with a query string after it, makes the item VIDEO whatever its
        // size.
        assertEquals(ItemType.VIDEO, new Image(1, "/a/p_400x" + tall + ".mp4?x=1", null, null, 0, 0).itemType());
    }

    /**
     * A non-static inner class, so its callbacks append to this test's events list.
     */
    private class Recorder implements RequestListener {
        @Override public void onImageListDetail(AutoGridView view) { events.add("listDetail"); }
        @Override public void onClose(AutoGridView view) { events.add("close"); }
        @Override public void onScroll(AutoGridView view, int currentPosition) { events.add("scroll " + currentPosition); }
        @Override public void downloadImage(AutoGridView view, int position) { events.add("download " + position); }
        @Override public void onImagePress(AutoGridView view, int position) { events.add("press " + position); }
        @Override public void onDragBegin(AutoGridView view) { events.add("dragBegin"); }
        @Override public void onDragEnd(AutoGridView view) { events.add("dragEnd"); }
    }
}
