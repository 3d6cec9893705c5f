/*
 * Stand-in for the carrier one-click auth SDK (not served): the auth page. It draws the masked
 * number, the login button and the privacy line from the helper's AuthUIConfig (dp offsets from
 * the top of the body, privacy line from the bottom), adds the registered XML layouts and views,
 * and reports clicks to the helper's AuthUIControlClickListener. As a dialog (dialogWidth and
 * dialogHeight set) the window takes that size, at the bottom when dialogBottom is set.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * On create it takes the helper from PhoneNumberAuthHelper.current() and registers itself as the
 * helper's page, so setAuthUIConfig can redraw it and quitLoginPage can close it. The helper must
 * therefore exist before the page starts, and onDestroy clears the link only while it still points
 * to this page. Unlike the SDK's page, it draws no logo.
 */
public class LoginAuthActivity extends Activity {
    private PhoneNumberAuthHelper helper;
    private FrameLayout body;
    private ProgressBar loading;
    boolean checked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = PhoneNumberAuthHelper.current();
        helper.page = this;
        body = new FrameLayout(this);
        setContentView(body);
        checked = config().get("privacyState", false);
        render();
    }

    private AuthUIConfig config() {
        return helper.uiConfig;
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private Drawable drawable(String name) {
        int id = name == null ? 0 : getResources().getIdentifier(name, "drawable", getPackageName());
        return id == 0 ? null : getDrawable(id);
    }

    private FrameLayout.LayoutParams at(int width, int height, int gravity, int top) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.TOP | gravity);
        lp.topMargin = dp(top);
        return lp;
    }

    /** Draws the page again from the current config; the checkbox keeps its state. */
    void render() {
        AuthUIConfig c = config();
        int w = c.get("dialogWidth", 0), h = c.get("dialogHeight", 0);
        if (w > 0 && h > 0) {
            getWindow().setLayout(dp(w), dp(h));
            if (c.get("dialogBottom", false)) getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setDimAmount(c.get("dialogAlpha", 0.5f));
        }
        body.removeAllViews();
        Drawable bg = drawable(c.get("pageBackgroundPath", null));
        if (bg != null) body.setBackground(bg);
        else body.setBackgroundColor(Color.WHITE);
        int top = 0;
        if (!c.get("navHidden", false)) {
            TextView nav = new TextView(this);
            nav.setText(c.get("navText", ""));
            nav.setGravity(Gravity.CENTER);
            nav.setBackgroundColor(c.get("navColor", Color.WHITE));
            nav.setTextColor(c.get("navTextColor", Color.BLACK));
            body.addView(nav, at(ViewGroup.LayoutParams.MATCH_PARENT, dp(48), 0, 0));
            if (!c.get("navReturnHidden", false)) {
                TextView back = new TextView(this);
                back.setText("\u2190");
                back.setGravity(Gravity.CENTER);
                back.setOnClickListener(v -> onBackPressed());
                body.addView(back, at(dp(48), dp(48), Gravity.START, 0));
            }
            top = 48;
        }
        for (AuthRegisterXmlConfig xml : helper.xmlConfigs) {
            View view = LayoutInflater.from(this).inflate(xml.layoutId, body, false);
            body.addView(view);
            if (xml.delegate != null) xml.delegate.onViewCreated(view);
        }
        for (AuthRegisterViewConfig reg : helper.viewConfigs.values()) {
            if (reg.view.getParent() != null) ((ViewGroup) reg.view.getParent()).removeView(reg.view);
            body.addView(reg.view);
        }
        String slogan = c.get("sloganText", "");
        if (!slogan.isEmpty()) {
            TextView sloganView = new TextView(this);
            sloganView.setText(slogan);
            sloganView.setTextColor(c.get("sloganTextColor", Color.GRAY));
            body.addView(sloganView, at(-2, -2, Gravity.CENTER_HORIZONTAL, top + c.get("sloganOffsetY", 0)));
        }
        TextView number = new TextView(this);
        // The masked number is built from the SIM's own line number and is empty when the SIM
        // reports none or the permission is missing, whereas the SDK's page shows the masked
        // number the carrier returns.
        number.setText(helper.maskedNumber());
        number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.get("numberSizeDp", 17));
        number.setTextColor(c.get("numberColor", Color.BLACK));
        FrameLayout.LayoutParams numberLp = at(-2, -2, c.get("numberLayoutGravity", Gravity.CENTER_HORIZONTAL),
                top + c.get("numFieldOffsetY", 120));
        numberLp.leftMargin = dp(c.get("numberFieldOffsetX", 0));
        body.addView(number, numberLp);

        Button login = new Button(this);
        login.setText(c.get("logBtnText", "本机号码一键登录"));
        login.setTextColor(c.get("logBtnTextColor", Color.WHITE));
        Drawable btnBg = drawable(c.get("logBtnBackgroundPath", null));
        if (btnBg != null) login.setBackground(btnBg);
        int btnWidth = c.get("logBtnWidth", 0);
        body.addView(login, at(btnWidth > 0 ? dp(btnWidth) : ViewGroup.LayoutParams.MATCH_PARENT,
                dp(c.get("logBtnHeight", 46)), c.get("logBtnLayoutGravity", Gravity.CENTER_HORIZONTAL),
                top + c.get("logBtnOffsetY", 180)));
        login.setOnClickListener(v -> {
            helper.uiClick("700002", "{\"isChecked\":" + checked + "}");
            if (!checked) {
                if (!c.get("logBtnToastHidden", false)) {
                    Toast.makeText(this, "请同意服务条款", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            showLoading(true);
            helper.answerToken();
        });

        body.addView(privacyLine(c), new FrameLayout.LayoutParams(-2, -2,
                Gravity.BOTTOM | c.get("protocolLayoutGravity", Gravity.CENTER_HORIZONTAL)));
        ((FrameLayout.LayoutParams) body.getChildAt(body.getChildCount() - 1).getLayoutParams()).bottomMargin =
                dp(c.get("privacyOffsetY_B", 28));
        loading = new ProgressBar(this);
        loading.setVisibility(View.GONE);
        body.addView(loading, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
    }

    /** The checkbox, privacyBefore and one link per app protocol. */
    private View privacyLine(AuthUIConfig c) {
        LinearLayout line = new LinearLayout(this);
        line.setGravity(Gravity.CENTER_VERTICAL);
        ImageView box = new ImageView(this);
        Drawable on = c.get("checkedImgDrawable", null), off = c.get("uncheckedImgDrawable", null);
        box.setImageDrawable(checked ? on : off);
        box.setOnClickListener(v -> {
            checked = !checked;
            box.setImageDrawable(checked ? on : off);
            helper.uiClick("700003", "{\"isChecked\":" + checked + "}");
        });
        line.addView(box, new LinearLayout.LayoutParams(dp(c.get("checkBoxWidth", 18)), dp(c.get("checkBoxHeight", 18))));
        line.addView(text(c.get("privacyBefore", ""), c.get("privacyBaseColor", Color.GRAY), c));
        String[] connect = c.get("privacyConectTexts", new String[0]);
        String[][] protocols = {c.get("appPrivacyOne", null), c.get("appPrivacyTwo", null)};
        for (int i = 0; i < protocols.length; i++) {
            String[] p = protocols[i];
            if (p == null) continue;
            if (i > 0 && connect.length > i) line.addView(text(connect[i], c.get("privacyBaseColor", Color.GRAY), c));
            TextView link = text(c.get("vendorPrivacyPrefix", "") + p[0] + c.get("vendorPrivacySuffix", ""),
                    c.get("privacyProtocolColor", Color.BLUE), c);
            link.setOnClickListener(v -> openProtocol(p[0], p[1]));
            line.addView(link);
        }
        return line;
    }

    private TextView text(String s, int color, AuthUIConfig c) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextColor(color);
        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.get("privacyTextSizeDp", 12));
        return t;
    }

    private void openProtocol(String name, String url) {
        helper.uiClick("700004", "{\"name\":" + org.json.JSONObject.quote(name) + ",\"url\":" + org.json.JSONObject.quote(url) + "}");
        String action = config().get("protocolAction", null);
        if (action == null) return;
        startActivity(new Intent(action).setPackage(config().get("packageName", getPackageName()))
                .putExtra("url", url).putExtra("name", name));
    }

    void showLoading(boolean show) {
        if (loading != null) loading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        helper.answerCancel();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (helper.page == this) helper.page = null;
        super.onDestroy();
    }
}
