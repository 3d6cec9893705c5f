/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): a link card sent to a
 * Douyin chat.
 */
package com.bytedance.sdk.open.douyin.model;

import android.os.Bundle;

public class ContactHtmlObject {
    private String html;
    private String title;
    private String discription;
    private String thumbUrl;

    public void setHtml(String html) {
        this.html = html;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getHtml() {
        return html;
    }

    public String getTitle() {
        return title;
    }

    public String getDiscription() {
        return discription;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void serialize(Bundle bundle) {
        bundle.putString("_aweme_open_sdk_params_contact_html", html);
        bundle.putString("_aweme_open_sdk_params_contact_title", title);
        bundle.putString("_aweme_open_sdk_params_contact_discription", discription);
        bundle.putString("_aweme_open_sdk_params_contact_thumb_url", thumbUrl);
    }

    public static ContactHtmlObject unserialize(Bundle bundle) {
        if (!bundle.containsKey("_aweme_open_sdk_params_contact_html")) {
            return null;
        }
        ContactHtmlObject object = new ContactHtmlObject();
        object.html = bundle.getString("_aweme_open_sdk_params_contact_html");
        object.title = bundle.getString("_aweme_open_sdk_params_contact_title");
        object.discription = bundle.getString("_aweme_open_sdk_params_contact_discription");
        object.thumbUrl = bundle.getString("_aweme_open_sdk_params_contact_thumb_url");
        return object;
    }
}
