/*
 * Prints how the image grid renders. A local web server answers paths under /img/ with a generated
 * PNG and any other path with 404. The test shows a 3-column grid limited to 9 cells that holds
 * four local files and eight served images, waits until no cell is still loading, prints each
 * cell, taps the sixth cell and prints what the viewer shows, then prints an empty grid and a grid
 * whose only image gets a 404. A cell's state is read from the R.id.image_thumbnail_fail tag on
 * its ImageView: 1 failed, 0 loaded, no tag still loading. AutoGridViewTest reuses the static
 * helpers cells, text, waitFor and png.
 */
package com.bratanor.autogridview;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bratanor.R;
import com.bratanor.autogridview.adapter.AutoGridAdapter;
import com.bratanor.autogridview.adapter.Cell;
import com.bratanor.autogridview.adapter.EmptyViewHolder;
import com.bratanor.autogridview.adapter.ImageViewHolder;
import com.bratanor.autogridview.adapter.MoreViewHolder;
import com.bratanor.autogridview.models.ImageLoader.Image;
import com.bratanor.imageviewer.ImageViewerDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The image grid in a page (the command in the README's "Image-grid example"): an AutoGridView
 * with more images than its nine cells hold (local files and images served by a local web server),
 * a tap on an image opening the viewer, then a grid with no images and a grid whose image fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoGridExample {

    @Test
    public void show() throws Exception {
        MockWebServer server = new MockWebServer();
        // One 300x200 PNG is encoded once and is the body of every /img/ response.
        byte[] served = png(300, 200);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Only paths under /img/ get an image, so /missing.png further down gets the 404
                // that makes the last grid's cell fail.
                if (path.startsWith("/img/")) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(served));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Image> images = new ArrayList<>();
        // Images 1 to 4 are 200x200 PNG files in the cache directory, with the file path as both
        // url and second argument.
        for (int i = 1; i <= 4; i++) {
            File file = new File(activity.getCacheDir(), "local_" + i + ".png");
            java.nio.file.Files.write(file.toPath(), png(200, 200));
            images.add(new Image(i, file.getPath(), file.getPath(), null, 0, 0));
        }
        // Images 5 to 12 are URLs on the local server, so there are 12 images in all, three more
        // than the limit of 9.
        for (int i = 5; i <= 12; i++) {
            String url = server.url("/img/photo_" + i + ".png").toString();
            images.add(new Image(i, url, url, null, 0, 0));
        }

        System.out.println("grid of " + images.size() + " images, 3 columns, limit 9:");
        AutoGridView grid = show(activity, images);
        // The grid is printed only once every shown cell has its fail tag set, or after the
        // 10-second cap.
        waitFor(() -> cells(grid).stream().noneMatch(s -> s.endsWith("loading")));
        cells(grid).forEach(s -> System.out.println("  " + s));

        RecyclerView recycler = grid.findViewById(R.id.recyclerView);
        recycler.getChildAt(5).performClick();
        // Idling lets the transaction that adds the viewer run before the fragment is looked up by
        // its tag.
        ShadowLooper.idleMainLooper();
        ImageViewerDialogFragment viewer = (ImageViewerDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("ImageViewer");
        // The viewer's position indexes the full list of images, so the URL printed is the one the
        // viewer shows.
        System.out.println("tap on cell 6 opens the viewer on: " + images.get(viewer.getCurrentPosition()).getUrl()
                + " (" + text(viewer.getView()) + ")");
        // The viewer is dismissed and the looper idled, so the next grid is not shown under it.
        viewer.dismiss();
        ShadowLooper.idleMainLooper();

        System.out.println("grid of no images:");
        AutoGridView empty = show(activity, new ArrayList<>());
        cells(empty).forEach(s -> System.out.println("  " + s));

        System.out.println("grid of one image that fails to load:");
        String missing = server.url("/missing.png").toString();
        List<Image> failing = new ArrayList<>();
        failing.add(new Image(100, missing, missing, null, 0, 0));
        AutoGridView failed = show(activity, failing);
        // There is a single cell, so the wait ends as soon as that cell's tag reads 1.
        waitFor(() -> cells(failed).get(0).endsWith("failed"));
        cells(failed).forEach(s -> System.out.println("  " + s));
        server.shutdown();
    }

    /**
     * Each call makes a new AutoGridView and sets it as the activity's content, replacing the grid
     * shown before; idling lets the adapter bind its cells.
     */
    private static AutoGridView show(FragmentActivity activity, List<Image> images) {
        AutoGridView grid = new AutoGridView(activity);
        activity.setContentView(grid);
        AutoGird.Companion.with(activity).load(images).columnCount(3).limitCount(9).into(grid);
        ShadowLooper.idleMainLooper();
        return grid;
    }

    /** One line per cell shown: its kind, its image and whether the image loaded. */
    static List<String> cells(AutoGridView grid) {
        RecyclerView recycler = grid.findViewById(R.id.recyclerView);
        AutoGridAdapter adapter = (AutoGridAdapter) recycler.getAdapter();
        List<String> lines = new ArrayList<>();
        // Only the attached child views are walked, not the adapter's whole list, so there is one
        // line per cell laid out.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recycler.getChildViewHolder(recycler.getChildAt(i));
            // The binding position maps the holder back to its Cell, whose extra is the Image.
            Cell cell = adapter.getItem(holder.getBindingAdapterPosition());
            if (holder instanceof EmptyViewHolder) {
                lines.add("empty: \"" + ((TextView) holder.itemView).getText() + "\"");
            } else if (holder instanceof MoreViewHolder) {
                MoreViewHolder more = (MoreViewHolder) holder;
                lines.add("more " + text(holder.itemView) + " over " + name(cell) + " " + state(more.getImageView()));
            } else if (holder instanceof ImageViewHolder) {
                lines.add("image " + name(cell) + " " + state(((ImageViewHolder) holder).getImageView()));
            } else {
                // Any other holder is reported by its class name alone, which AutoGridViewTest
                // checks as "UnknownViewHolder".
                lines.add(holder.getClass().getSimpleName());
            }
        }
        return lines;
    }

    private static String name(Cell cell) {
        String url = ((Image) cell.getExtra()).getUrl();
        // Served images print their full URL and files only their name, for example "file
        // local_3.png".
        return url.startsWith("http") ? url : "file " + new File(url).getName();
    }

    private static String state(ImageView view) {
        // Comparing through Integer.valueOf avoids unboxing a null tag, which means the image is
        // still loading.
        if (Integer.valueOf(1).equals(view.getTag(R.id.image_thumbnail_fail))) return "failed";
        if (Integer.valueOf(0).equals(view.getTag(R.id.image_thumbnail_fail))) {
            return "loaded " + view.getDrawable().getIntrinsicWidth() + "x" + view.getDrawable().getIntrinsicHeight();
        }
        return "loading";
    }

    /** The texts shown in a view tree, joined by spaces. */
    static String text(View view) {
        // A hidden view adds nothing, and neither does anything inside it.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String t = text(group.getChildAt(i));
                // Empty texts are skipped, so no double spaces appear: children reading "6/12" and
                // "" give "6/12".
                if (!t.isEmpty()) out.append(out.length() > 0 ? " " : "").append(t);
            }
        }
        return out.toString();
    }

    /** Lets the main looper and Glide's threads run until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the 10-second cap. The condition is checked before each round,
        // so one that already holds costs no sleep. If it never holds, the method returns after
        // one more idle and throws nothing.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    static byte[] png(int width, int height) throws IOException {
        // TYPE_INT_RGB pixels start black, so each PNG is a plain black image of the given size.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
