/*
 * Loads PictureSelector's thumbnails, album covers and previews through one shared Picasso, which
 * is built from the application context on the first load. Every load is tagged with the calling
 * context, so pauseRequests and resumeRequests hold back or release the loads started from that
 * context.
 */
package com.photoselector.engine

import android.content.Context
import android.net.Uri
import android.widget.ImageView

import com.luck.picture.lib.engine.ImageEngine
import com.squareup.picasso.Picasso

import java.io.File

/** PictureSelector's image engine on Picasso: grid cells, album covers and previews. */
class PhotoSelectorPicassoEngine private constructor() : ImageEngine {
    /**
     * Null until the first load, then reused; building it from the application context keeps it
     * from holding on to an activity.
     */
    private var picasso: Picasso? = null

    private fun picasso(context: Context): Picasso =
        picasso ?: Picasso.Builder(context.applicationContext).build().also { picasso = it }

    /** Library paths are content:// or http(s) URIs, or plain file paths. */
    private fun uri(url: String): Uri =
        if (url.contains("://")) Uri.parse(url) else Uri.fromFile(File(url))

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        picasso(context).load(uri(url)).tag(context).into(imageView)
    }

    override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
        // onlyScaleDown never enlarges: a 300x200 image stays 300x200 in a 1080x1920 box, while a
        // 4000x3000 one shrinks to 1080x810, keeping its aspect.
        picasso(context).load(uri(url)).resize(maxWidth, maxHeight).centerInside().onlyScaleDown().tag(context).into(imageView)
    }

    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
        picasso(context).load(uri(url)).resize(180, 180).centerCrop().tag(context).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        picasso(context).load(uri(url)).resize(200, 200).centerCrop().tag(context).into(imageView)
    }

    override fun pauseRequests(context: Context) {
        picasso(context).pauseTag(context)
    }

    override fun resumeRequests(context: Context) {
        picasso(context).resumeTag(context)
    }

    companion object {
        /**
         * Every call to create returns this one engine, so every caller shares one Picasso.
         */
        private val instance = PhotoSelectorPicassoEngine()

        @JvmStatic
        fun create(): PhotoSelectorPicassoEngine = instance
    }
}
