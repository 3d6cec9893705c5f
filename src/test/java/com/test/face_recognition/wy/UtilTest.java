/*
 * Runs, under Robolectric on a bare Activity, the dialog Util.showDialog opens: it must be showing
 * until one of its two buttons is clicked and closed after, and each click must reach the
 * listener.
 */
package com.test.face_recognition.wy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import com.lorriria.face.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The face check's timeout dialog: each button reaches the listener and closes the dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilTest {
    @Test
    public void timeoutDialogButtonsReachTheListenerAndClose() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder calls = new StringBuilder();
        Util.OnAgainClickListener listener = new Util.OnAgainClickListener() {
            @Override
            public void onAgain() {
                calls.append("again ");
            }

            @Override
            public void onCancel() {
                calls.append("cancel ");
            }
        };
        // Each pass opens a fresh dialog, so each button is tried on a dialog of its own; the
        // order of this array fixes the order of the expected calls.
        for (int button : new int[]{R.id.btn_again, R.id.btn_cancel}) {
            Util.showDialog(activity, listener);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(button).performClick();
            // Idling the main looper runs anything the click posted before the dialog is checked
            // as closed.
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
        }
        // The text fixes both order and count: two calls in all, again before cancel, matching the
        // button order above.
        assertEquals("again cancel ", calls.toString());
    }
}
