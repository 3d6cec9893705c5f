/*
 * Holds the application registered at start and runs the copyrighted-media library's calls for the
 * txMedia event.
 */
package com.evrivel.trtc;

import android.app.Application;

import com.tencent.txcopyrightedmedia.ITXMusicPreloadCallback;
import com.tencent.txcopyrightedmedia.TXCopyrightedMedia;

public class Trtc {
    /**
     * Null until register is called; initialization hands this field to the library's init, so
     * register has to run first or init receives null.
     */
    private static Application application;

    public static void register(Application app) {
        application = app;
    }

    /**
     * Every wrapper below goes through the library's own instance(), so Trtc keeps no media state
     * of its own besides the application.
     */
    public static TXCopyrightedMedia getInstance() {
        return TXCopyrightedMedia.instance();
    }

    public static void initialization() {
        getInstance().init(application);
    }

    public static void destroy() {
        getInstance().destroy();
    }

    /**
     * The callback goes straight to the library, so its calls come from the library and not from
     * this class.
     */
    public static void preloadMusic(String musicId, String bitrateDefinition, String playToken, ITXMusicPreloadCallback callback) {
        getInstance().preloadMusic(musicId, bitrateDefinition, playToken, callback);
    }

    public static boolean isMusicPreloaded(String musicId, String bitrateDefinition) {
        return getInstance().isMusicPreloaded(musicId, bitrateDefinition);
    }

    public static void cancelPreloadMusic(String musicId, String bitrateDefinition) {
        getInstance().cancelPreloadMusic(musicId, bitrateDefinition);
    }

    public static void clearMusicCache() {
        getInstance().clearMusicCache();
    }

    /**
     * maxCount goes to setMusicCacheMaxCount unchanged, with no range check here.
     */
    public static void setMusicMaxCount(int maxCount) {
        getInstance().setMusicCacheMaxCount(maxCount);
    }
}
