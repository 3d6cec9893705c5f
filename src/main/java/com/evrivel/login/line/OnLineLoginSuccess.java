/*
 * Receives LineManager's login outcome: an error message, or identifiers, token and picture URL.
 */
package com.evrivel.login.line;

public interface OnLineLoginSuccess {

    void loginFailure(String e);

    void loginSuccess(String openId, String unionid, String access_token, String headimgurl);
}
