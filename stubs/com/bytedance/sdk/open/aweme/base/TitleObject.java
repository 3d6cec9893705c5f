/*
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open, not served): a post's caption.
 */
package com.bytedance.sdk.open.aweme.base;

public class TitleObject {
    public String title;
    public String shortTitle;
}
