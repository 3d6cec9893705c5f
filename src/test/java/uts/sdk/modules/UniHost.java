package uts.sdk.modules;

import androidx.fragment.app.FragmentActivity;

import io.dcloud.uts.JSON;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The uni host's part for the examples and tests: a page activity handed to the plug-ins, and page
 * callbacks that print and keep what a plug-in calls them with.
 */
public class UniHost {
    public final FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    public UniHost() {
        UTSAndroid.INSTANCE.setPageActivity(page);
    }

    public static class Callback extends UTSCallback {
        private final String name;
        public final List<String> calls = new ArrayList<>();

        public Callback(String name) {
            this.name = name;
        }

        @Override
        public Object invoke(Object... args) {
            List<String> values = new ArrayList<>();
            for (Object arg : args) {
                values.add(JSON.INSTANCE.stringify(arg));
            }
            calls.add(String.join(", ", values));
            System.out.println(name + " <- " + String.join(", ", values));
            return null;
        }

        /** The calls so far, one per line. */
        public String all() {
            ShadowLooper.idleMainLooper();
            return String.join("\n", calls);
        }
    }

    /** Prints what a plug-in's method answered, as a page would see it. */
    public static Object print(String call, Object answer) {
        System.out.println(call + " -> " + JSON.INSTANCE.stringify(answer));
        return answer;
    }
}
