/* Stand-in for Tencent copyrighted-media (not served): only the members this app calls. A preload is
   kept as a marker until cancelled or cleared; a preload without a play token fails. */
package com.tencent.txcopyrightedmedia;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class TXCopyrightedMedia {
    private static final TXCopyrightedMedia INSTANCE = new TXCopyrightedMedia();
    private final Set<String> cache = new LinkedHashSet<>();
    private Context context;
    private int maxCount = 50;

    public static TXCopyrightedMedia instance() {
        return INSTANCE;
    }

    public static String genMusicURI(String musicId, int bgmType, String bitrateDefinition) {
        return "CopyRightMusic://audioId=" + musicId + "&bgmType=" + bgmType + "&bitrateDefinition=" + bitrateDefinition;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void destroy() {
        context = null;
    }

    /**
     * Downloads nothing: all three callbacks run at once on the caller's thread, and only an
     * id/bitrate marker is kept, with the oldest dropped past maxCount. The SDK fetches the audio
     * instead.
     */
    public void preloadMusic(String musicId, String bitrateDefinition, String playToken, ITXMusicPreloadCallback callback) {
        callback.onPreloadStart(musicId, bitrateDefinition);
        if (context == null || playToken == null || playToken.isEmpty()) {
            callback.onPreloadComplete(musicId, bitrateDefinition, -1, context == null ? "not initialized" : "empty play token");
            return;
        }
        if (cache.size() >= maxCount) {
            cache.remove(cache.iterator().next());
        }
        cache.add(musicId + "/" + bitrateDefinition);
        callback.onPreloadProgress(musicId, bitrateDefinition, 1f);
        callback.onPreloadComplete(musicId, bitrateDefinition, 0, "");
    }

    public boolean isMusicPreloaded(String musicId, String bitrateDefinition) {
        return cache.contains(musicId + "/" + bitrateDefinition);
    }

    public void cancelPreloadMusic(String musicId, String bitrateDefinition) {
        cache.remove(musicId + "/" + bitrateDefinition);
    }

    public void clearMusicCache() {
        cache.clear();
    }

    public void setMusicCacheMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
