package uts.sdk.modules.oneclickLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorriria.uni.oneclick.OneClickProtocolWebActivity;
import com.mobile.auth.gatewayauth.LoginAuthActivity;

import io.dcloud.uts.UTSArray;
import io.dcloud.uts.UTSJSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import uts.sdk.modules.UniHost;

/** The oneclickLogin module as a page calls it through the uni host, on the carrier auth stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OneClickLoginModuleTest {
    private UniHost host;
    private UniHost.Callback listener;
    private Number listenerId;
    private ShadowTelephonyManager sim;

    @Before
    public void openPage() {
        host = new UniHost();
        sim = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        sim.setSimState(0, TelephonyManager.SIM_STATE_READY);
        sim.setSimState(TelephonyManager.SIM_STATE_READY);
        sim.setSimOperator("46001");
        listener = new UniHost.Callback("listener");
        listenerId = IndexKt.onOneClickLoginRawByJs(listener);
    }

    @After
    public void closePage() {
        IndexKt.quitOneClickLoginByJs();
        IndexKt.removeOneClickLoginListenerByJs(listenerId);
    }

    private OneClickLoginRequestJSONObject request(String secret, String presentation, UTSJSONObject data) {
        OneClickLoginRequestJSONObject req = new OneClickLoginRequestJSONObject();
        req.setAuthSDKInfo(secret);
        req.setPresentation(presentation);
        req.setDataDict(data);
        return req;
    }

    private LoginAuthActivity authPage() {
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(host.page).getNextStartedActivity();
        return Robolectric.buildActivity(LoginAuthActivity.class, started).setup().get();
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void fullPageLoginAnswersATokenAndItsProtocolOpensTheWebPage() {
        UTSJSONObject terms = new UTSJSONObject();
        terms.set("text", "Terms");
        terms.set("url", "https://example.org/terms");
        UTSArray<Object> protocols = new UTSArray<>();
        protocols.add(terms);
        UTSJSONObject data = new UTSJSONObject();
        data.set("protocols", protocols);
        data.set("privacyState", true);
        UniHost.Callback first = new UniHost.Callback("unified");
        IndexKt.startOneClickLoginUnifiedByJs(request("secret-1", "full", data), first);
        LoginAuthActivity page = authPage();
        assertTrue(first.all(), first.all().contains("pageShown"));
        assertEquals("CUCC", IndexKt.getCurrentCarrierNameByJs());

        find(page.getWindow().getDecorView(), "Terms").performClick();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals("https://example.org/terms", web.getStringExtra("url"));
        assertEquals("com.lorriria.uni.oneclick.OneClickProtocolWebActivity",
                page.getPackageManager().resolveActivity(web, 0).activityInfo.name);
        OneClickProtocolWebActivity protocol = Robolectric.buildActivity(OneClickProtocolWebActivity.class, web).setup().get();
        assertEquals("https://example.org/terms", shadowOf(webView(protocol.getWindow().getDecorView())).getLastLoadedUrl());

        find(page.getWindow().getDecorView(), "一键登录").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(listener.all(), listener.all().contains("\\\"phase\\\":\\\"token\\\"") && listener.all().contains("600000"));
        assertTrue(first.all(), first.all().contains("\"token\"") && first.all().contains("600000"));
    }

    @Test
    public void dialogPageCloseButtonClosesItAsACancel() {
        IndexKt.startOneClickLoginByJs("{\"authSDKInfo\":\"secret-1\",\"presentation\":\"dialog\"}");
        LoginAuthActivity page = authPage();
        assertTrue(find(page.getWindow().getDecorView(), "一键绑定") != null);
        UniHost.image(page.getWindow().getDecorView(), com.evrivel.R.drawable.login_close).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        assertTrue(listener.all(), listener.all().contains("\\\"phase\\\":\\\"cancel\\\""));
        assertFalse(listener.all(), listener.all().contains("600000"));
    }

    @Test
    public void emptySecretAndMissingSimAreReportedAsErrors() {
        IndexKt.startOneClickLoginByJs(new OneClickLoginRequest(" ", "full", null));
        assertTrue(listener.all(), listener.all().contains("9030002"));

        sim.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        sim.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        IndexKt.startOneClickLoginByJs(new OneClickLoginRequest("secret-1", "full", null));
        ShadowLooper.idleMainLooper();
        assertTrue(listener.all(), listener.all().contains("600007"));
        assertEquals(null, shadowOf(host.page).getNextStartedActivity());
    }
}
