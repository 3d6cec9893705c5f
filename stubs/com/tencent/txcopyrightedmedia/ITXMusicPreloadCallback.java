/* Stand-in for Tencent copyrighted-media (not served): only the members this app calls; music is "preloaded" into the cache directory under its id. */
package com.tencent.txcopyrightedmedia;

public interface ITXMusicPreloadCallback {
    void onPreloadStart(String musicId, String bitrateDefinition);

    void onPreloadProgress(String musicId, String bitrateDefinition, float progress);

    void onPreloadComplete(String musicId, String bitrateDefinition, int errorCode, String errMsg);
}
