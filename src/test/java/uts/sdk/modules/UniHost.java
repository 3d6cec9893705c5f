package uts.sdk.modules;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uts.JSON;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The uni host's part for the examples and tests: a page activity handed to the plug-ins, the page
 * instance that native modules (UniModule) run in, and page callbacks that print and keep what a
 * plug-in calls them with. Like the host, the page passes its activity results to the modules, and
 * a module method runs on the main thread, or on the JS thread when its @UniJSMethod says
 * uiThread = false.
 */
public class UniHost {
    public final Page page = Robolectric.buildActivity(Page.class).setup().get();
    /** The page instance of the native modules: mUniSDKInstance, its context the page. */
    public final AbsSDKInstance instance = new AbsSDKInstance(page);
    private final List<UniModule> modules = new ArrayList<>();
    private static final ExecutorService jsThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "uni-js"));

    public UniHost() {
        page.host = this;
        UTSAndroid.INSTANCE.setPageActivity(page);
    }

    /** The page activity: its results go to the modules, as the uni host passes them. */
    public static class Page extends FragmentActivity {
        UniHost host;

        @Override
        @SuppressWarnings("deprecation")
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (host != null) {
                for (UniModule module : host.modules) {
                    module.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /** Loads a native module in the page, as uni.requireNativePlugin does. */
    public <T extends UniModule> T load(Class<T> type) {
        try {
            T module = type.getDeclaredConstructor().newInstance();
            module.mUniSDKInstance = instance;
            modules.add(module);
            return module;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls a module's exported method by the name a page uses (module.name(args)): objects as
     * fastjson JSONObject, functions as UniJSCallback. Answers what the method returned.
     */
    public Object call(UniModule module, String name, Object... args) {
        Method method = null;
        for (Method m : module.getClass().getMethods()) {
            UniJSMethod exported = m.getAnnotation(UniJSMethod.class);
            if (exported != null && (exported.alias().isEmpty() ? m.getName() : exported.alias()).equals(name)) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException(module.getClass().getSimpleName() + " exports no " + name);
        }
        Method target = method;
        try {
            if (target.getAnnotation(UniJSMethod.class).uiThread()) {
                return target.invoke(module, args);
            }
            return jsThread.submit(() -> target.invoke(module, args)).get();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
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

    /**
     * A page function handed to a native module: keeps and prints (unless quiet) the values it is
     * called with, as JSON with sorted keys.
     */
    public static class JsCallback implements UniJSCallback {
        private final String name;
        private final java.util.function.Predicate<Object> printed;
        public final List<Object> values = Collections.synchronizedList(new ArrayList<>());

        public JsCallback(String name) {
            this(name, v -> true);
        }

        public JsCallback(String name, java.util.function.Predicate<Object> printed) {
            this.name = name;
            this.printed = printed;
        }

        @Override
        public void invoke(Object data) {
            values.add(data);
            if (printed.test(data)) {
                System.out.println(name + " <- " + json(data));
            }
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }

        @SuppressWarnings("unchecked")
        public Map<String, Object> last() {
            return values.isEmpty() ? null : (Map<String, Object>) values.get(values.size() - 1);
        }
    }

    /** JSON text of what a native module hands a page, keys sorted. */
    public static String json(Object value) {
        return com.alibaba.fastjson.JSON.toJSONString(sorted(value));
    }

    private static Object sorted(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new TreeMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> out.put(String.valueOf(k), sorted(v)));
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            ((List<?>) value).forEach(v -> out.add(sorted(v)));
            return out;
        }
        return value;
    }

    /** Prints what a plug-in's method answered, as a page would see it. */
    public static Object print(String call, Object answer) {
        System.out.println(call + " -> " + JSON.INSTANCE.stringify(answer));
        return answer;
    }

    /** The view in a page's tree that shows the given drawable, or null. */
    public static View image(View view, int drawable) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = image(((ViewGroup) view).getChildAt(i), drawable);
                if (found != null) return found;
            }
        }
        return null;
    }
}
