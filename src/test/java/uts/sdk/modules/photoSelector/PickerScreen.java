package uts.sdk.modules.photoSelector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.uni_modules.photo_selector.R;
import io.dcloud.uts.UTSAndroid;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The screen a page activity opened for a result (the selector's gallery, the crop screen), run
 * as the device would, with the user's taps; its result goes back to the page through the host.
 */
public class PickerScreen {
    public final Activity activity;
    private final int requestCode;

    /** The screen that the page last opened, once it has shown its media (at least count items). */
    public PickerScreen(Activity page, int count) {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        requestCode = started.requestCode;
        Intent intent = started.intent;
        try {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // the gallery loads its media on a worker thread
            for (int wait = 0; wait < 50 && count > 0 && items().getChildCount() < count; wait++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        } catch (ClassNotFoundException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private RecyclerView items() {
        return activity.findViewById(R.id.recycler);
    }

    /** Ticks the media in the given cell. */
    public PickerScreen tick(int cell) {
        DeviceMedia.aWhileLater();
        items().getChildAt(cell).findViewById(R.id.btnCheck).performClick();
        return this;
    }

    /** Taps the complete button. */
    public PickerScreen complete() {
        DeviceMedia.aWhileLater();
        activity.findViewById(R.id.ps_complete_select).performClick();
        return this;
    }

    /** Taps the title bar's back button. */
    public PickerScreen back() {
        DeviceMedia.aWhileLater();
        activity.findViewById(com.evrivel.R.id.ps_iv_left_back).performClick();
        return this;
    }

    /** The host hands the result the screen finished with to the plug-ins, as its page got it. */
    public void returnToPage() {
        ShadowLooper.idleMainLooper();
        UTSAndroid.INSTANCE.dispatchActivityResult(requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        ShadowLooper.idleMainLooper();
    }
}
