/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served): a web page link to
 * share.
 */
package com.alipay.share.sdk.openapi;

import android.os.Bundle;

public class APWebPageObject implements APMediaMessage.IMediaObject {
    public String webpageUrl;

    public APWebPageObject() {
    }

    public APWebPageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    @Override
    public int type() {
        return TYPE_WEBPAGE;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("_alipay_webpage_url", webpageUrl);
    }

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && !webpageUrl.isEmpty();
    }
}
