/*
 * Stand-in for the carrier one-click auth SDK (not served): the auth page's look. Each setter keeps
 * its value under its own name (setNumFieldOffsetY -> "numFieldOffsetY"); LoginAuthActivity reads
 * the ones it draws (sizes and offsets in dp).
 */
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Each setter only stores its value in a map, and get gives the caller's default for any key never
 * set, with no checks on ranges or combinations. Setters whose keys LoginAuthActivity never reads
 * change nothing on the page, unlike the SDK's own page: navTextSizeDp, switchAccHidden, the
 * status bar settings, lightColor, webNavColor, all logo settings, sloganTextSizeDp,
 * logBtnTextSizeDp, logBtnMarginLeftAndRight, privacyMargin, screenOrientation and dialogOffsetX
 * and dialogOffsetY.
 */
public class AuthUIConfig {
    final Map<String, Object> values;

    AuthUIConfig(Map<String, Object> values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    <T> T get(String key, T def) {
        Object v = values.get(key);
        return v == null ? def : (T) v;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        private Builder put(String key, Object v) {
            values.put(key, v);
            return this;
        }

        public Builder setNavHidden(boolean v) { return put("navHidden", v); }
        public Builder setNavReturnHidden(boolean v) { return put("navReturnHidden", v); }
        public Builder setNavText(String v) { return put("navText", v); }
        public Builder setNavTextColor(int v) { return put("navTextColor", v); }
        public Builder setNavTextSizeDp(int v) { return put("navTextSizeDp", v); }
        public Builder setSwitchAccHidden(boolean v) { return put("switchAccHidden", v); }
        public Builder setLogBtnToastHidden(boolean v) { return put("logBtnToastHidden", v); }
        public Builder setNavColor(int v) { return put("navColor", v); }
        public Builder setStatusBarColor(int v) { return put("statusBarColor", v); }
        public Builder setStatusBarHidden(boolean v) { return put("statusBarHidden", v); }
        public Builder setStatusBarUIFlag(int v) { return put("statusBarUIFlag", v); }
        public Builder setLightColor(boolean v) { return put("lightColor", v); }
        public Builder setWebNavColor(int v) { return put("webNavColor", v); }
        public Builder setProtocolAction(String v) { return put("protocolAction", v); }
        public Builder setPackageName(String v) { return put("packageName", v); }
        public Builder setLogoHidden(boolean v) { return put("logoHidden", v); }
        public Builder setLogoWidth(int v) { return put("logoWidth", v); }
        public Builder setLogoHeight(int v) { return put("logoHeight", v); }
        public Builder setLogoOffsetY(int v) { return put("logoOffsetY", v); }
        public Builder setSloganText(String v) { return put("sloganText", v); }
        public Builder setSloganTextSizeDp(int v) { return put("sloganTextSizeDp", v); }
        public Builder setSloganTextColor(int v) { return put("sloganTextColor", v); }
        public Builder setSloganOffsetY(int v) { return put("sloganOffsetY", v); }
        public Builder setPageBackgroundPath(String v) { return put("pageBackgroundPath", v); }
        public Builder setNumberSizeDp(int v) { return put("numberSizeDp", v); }
        public Builder setNumberColor(int v) { return put("numberColor", v); }
        public Builder setNumberLayoutGravity(int v) { return put("numberLayoutGravity", v); }
        public Builder setNumberFieldOffsetX(int v) { return put("numberFieldOffsetX", v); }
        public Builder setNumFieldOffsetY(int v) { return put("numFieldOffsetY", v); }
        public Builder setLogBtnText(String v) { return put("logBtnText", v); }
        public Builder setLogBtnTextColor(int v) { return put("logBtnTextColor", v); }
        public Builder setLogBtnTextSizeDp(int v) { return put("logBtnTextSizeDp", v); }
        public Builder setLogBtnBackgroundPath(String v) { return put("logBtnBackgroundPath", v); }
        public Builder setLogBtnHeight(int v) { return put("logBtnHeight", v); }
        public Builder setLogBtnMarginLeftAndRight(int v) { return put("logBtnMarginLeftAndRight", v); }
        public Builder setLogBtnWidth(int v) { return put("logBtnWidth", v); }
        public Builder setLogBtnLayoutGravity(int v) { return put("logBtnLayoutGravity", v); }
        public Builder setLogBtnOffsetY(int v) { return put("logBtnOffsetY", v); }
        public Builder setPrivacyState(boolean v) { return put("privacyState", v); }
        public Builder setPrivacyTextSizeDp(int v) { return put("privacyTextSizeDp", v); }
        public Builder setPrivacyBefore(String v) { return put("privacyBefore", v); }
        public Builder setPrivacyConectTexts(String[] v) { return put("privacyConectTexts", v); }
        public Builder setVendorPrivacyPrefix(String v) { return put("vendorPrivacyPrefix", v); }
        public Builder setVendorPrivacySuffix(String v) { return put("vendorPrivacySuffix", v); }
        /**
         * The page reads only the checkbox drawables, so a checkbox given only by image path shows
         * no image here.
         */
        public Builder setCheckedImgPath(String v) { return put("checkedImgPath", v); }
        public Builder setUncheckedImgPath(String v) { return put("uncheckedImgPath", v); }
        public Builder setCheckedImgDrawable(Drawable v) { return put("checkedImgDrawable", v); }
        public Builder setUncheckedImgDrawable(Drawable v) { return put("uncheckedImgDrawable", v); }
        public Builder setCheckBoxWidth(int v) { return put("checkBoxWidth", v); }
        public Builder setCheckBoxHeight(int v) { return put("checkBoxHeight", v); }
        public Builder setProtocolLayoutGravity(int v) { return put("protocolLayoutGravity", v); }
        public Builder setPrivacyMargin(int v) { return put("privacyMargin", v); }
        public Builder setPrivacyOffsetY_B(int v) { return put("privacyOffsetY_B", v); }
        public Builder setScreenOrientation(int v) { return put("screenOrientation", v); }
        public Builder setDialogWidth(int v) { return put("dialogWidth", v); }
        public Builder setDialogHeight(int v) { return put("dialogHeight", v); }
        public Builder setDialogBottom(boolean v) { return put("dialogBottom", v); }
        public Builder setDialogOffsetX(int v) { return put("dialogOffsetX", v); }
        public Builder setDialogOffsetY(int v) { return put("dialogOffsetY", v); }
        public Builder setDialogAlpha(float v) { return put("dialogAlpha", v); }
        /**
         * Unlike the other setters, this one stores two keys, privacyBaseColor and
         * privacyProtocolColor, and neither is named after the setter.
         */
        public Builder setAppPrivacyColor(int base, int protocol) {
            put("privacyBaseColor", base);
            return put("privacyProtocolColor", protocol);
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return put("appPrivacyOne", new String[] {name, url});
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return put("appPrivacyTwo", new String[] {name, url});
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(new HashMap<>(values));
        }
    }
}
