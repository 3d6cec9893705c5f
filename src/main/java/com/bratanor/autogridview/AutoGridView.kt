/*
 * Shows a grid of image cells as a RecyclerView inside a ConstraintLayout. The init block wires up
 * a grid layout manager, a spacing decoration and the adapter, and the adapter reports clicks and
 * image loads back to this view. Call `requestOption` before `load`, because `load` reads the
 * stored option's limitCount. A tapped cell opens the viewer through CustomTransitionHelper, and
 * viewer events are forwarded to the RequestListener. Thumbnails load through Glide; when a
 * thumbnail fails, the full-size url is retried 300 ms later.
 */
package com.bratanor.autogridview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.Target
import com.bratanor.R
import com.bratanor.autogridview.adapter.AutoGridAdapter
import com.bratanor.autogridview.adapter.BaseItemType
import com.bratanor.autogridview.adapter.Cell
import com.bratanor.autogridview.adapter.ImageViewHolder
import com.bratanor.autogridview.adapter.MoreViewHolder
import com.bratanor.autogridview.adapter.SpacesItemDecoration
import com.bratanor.autogridview.load.SimpleTransformer
import com.bratanor.autogridview.load.TopCropTransformation
import com.bratanor.autogridview.models.ImageLoader
import com.bratanor.autogridview.models.ItemType
import com.bratanor.autogridview.request.ImageViewerRequestListener
import com.bratanor.autogridview.request.RequestListener
import com.bratanor.autogridview.request.RequestOptions
import com.bratanor.autogridview.utils.dpToPx
import com.bratanor.imageviewer.core.Components

class AutoGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy because the adapter needs gridLayoutManager, which is assigned in init before the
     * adapter is first read.
     */
    private val adapter: AutoGridAdapter by lazy {
        AutoGridAdapter(gridLayoutManager)
    }
    private var recyclerView: RecyclerView? = null
    private var requestListener: RequestListener? = null
    /**
     * Null until `requestOption` runs. Every use falls back to defaults: 3 columns, gap 6 and a 16
     * dp radius.
     */
    private var option: RequestOptions? = null
    private var topView: View? = null
    private var bottomView: View? = null
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var spacesItemDecoration: SpacesItemDecoration

    init {
        val root = inflate(context, R.layout.view_auto_gird, this)
        recyclerView = root.findViewById(R.id.recyclerView)
        gridLayoutManager = GridLayoutManager(context, 3)
        // Starts at 16, so the first `requestOption` without a gap changes it to the default 6 and
        // re-adds the decoration.
        spacesItemDecoration = SpacesItemDecoration(16)
        recyclerView?.layoutManager = gridLayoutManager
        recyclerView?.addItemDecoration(spacesItemDecoration)
        recyclerView?.adapter = adapter
        adapter.setListener(::handleAdapterListener)
        adapter.setImageLoader { imageView, image ->
            loadImage(imageView, image)
        }
    }

    fun requestOption(option: RequestOptions?) {
        this.option = option
        gridLayoutManager.spanCount = option?.getColumnCount() ?: 3
        // Elvis binds tighter than `!=`, so the space is compared with `gap ?: 6`. The decoration
        // is removed and re-added only when the value changes, which makes RecyclerView recompute
        // item offsets. For example, with space 16 and gap 10, the space becomes 10 and the
        // offsets are recomputed.
        if (spacesItemDecoration.space != option?.getGap() ?: 6) {
            spacesItemDecoration.space = option?.getGap() ?: 6
            recyclerView?.removeItemDecoration(spacesItemDecoration)
            recyclerView?.addItemDecoration(spacesItemDecoration)
        }
        // The adapter gets the same spacing as the decoration, so cell sizing matches the gaps.
        adapter.setSpacing(spacesItemDecoration.space)
        adapter.setRadius(option?.getRadius())
        adapter.setPlaceholderColor(option?.getPlaceholderColor())
    }

    fun setRequestListeners(requestListener: RequestListener?) {
        this.requestListener = requestListener
    }

    fun setTopAndBottomView(topView: View?, bottomView: View? = null) {
        this.topView = topView
        this.bottomView = bottomView
    }

    /**
     * A single cell takes the full width; a longer list gets the configured column count back.
     */
    fun load(data: List<Cell>) {
        // An empty list shows the empty cell.
        val data = data.ifEmpty { listOf(Cell(BaseItemType.Empty, "empty")) }
        gridLayoutManager.spanCount = if (data.size == 1) 1 else option?.getColumnCount() ?: 3
        // limitCount is null when no option has been set.
        adapter.submitList(data, option?.getLimitCount())
    }

    private fun handleAdapterListener(
        position: Int, action: String, imageView: ImageView?
    ) {
        // Actions arrive as string keys from the adapter; any other key is ignored.
        when (action) {
            "item_clicked" -> {
                // "item_clicked" requires a non-null view; the assertion throws if it is null.
                showViewer(position, imageView!!)
            }
            // 显示更多
            "show_more" -> {
                requestListener?.onImageListDetail(this)
            }
        }
    }

    // Show the ImageViewer for the selected item
    private fun showViewer(startPosition: Int, target: ImageView) {
        // The listener hears about the press before the viewer opens.
        requestListener?.onImagePress(this, startPosition)
        CustomTransitionHelper.show(
            target,
            adapter.currentItemList(),
            startPosition,
            option,
            object : ImageViewerRequestListener {
                // When the viewer pages to `index`, the holder at the same layout position is
                // looked up. If that holder is on screen, its image view is registered with the
                // transformer under the image id, so the closing transition animates back to that
                // cell. A holder that is not laid out registers nothing.
                override fun onScroll(index: Int) {
                    val image = adapter.currentItemList()[index]
                    requestListener?.onScroll(this@AutoGridView, index)
                    val holder = recyclerView?.findViewHolderForLayoutPosition(index)
                    val imageId = image.id()
                    if (holder is ImageViewHolder) {
                        // The viewer's transformer must be a SimpleTransformer; any other type
                        // throws ClassCastException.
                        val transformer = Components.requireTransformer() as SimpleTransformer
                        transformer.put(imageId, holder.imageView)
                    } else if (holder is MoreViewHolder) {
                        val transformer = Components.requireTransformer() as SimpleTransformer
                        transformer.put(imageId, holder.imageView)
                    }
                }

                override fun onClose() {
                    requestListener?.onClose(this@AutoGridView)
                }

                override fun downloadImage(position: Int) {
                    requestListener?.downloadImage(this@AutoGridView, position)
                }

                // The viewer's top and bottom views are not passed on; listeners receive only this
                // grid view.
                override fun onDragBegin(topView: View?, bottomView: View?) {
                    requestListener?.onDragBegin(this@AutoGridView)
                }

                override fun onDragEnd(topView: View?, bottomView: View?) {
                    requestListener?.onDragEnd(this@AutoGridView)
                }
            }
        )
    }

    private fun loadImage(imageView: ImageView, image: ImageLoader.Image) {
        // The radius is converted to pixels and then truncated to Int for RoundedCorners.
        val radius = dpToPx(context, option?.getRadius() ?: 16.0f)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // A recycled view is bound to another image; a retry still pending for the old one skips.
        imageView.setTag(R.id.image_thumbnail_source, image)
        // Glide applies transformations in array order, so the crop happens before the corners are
        // rounded. Only a subsampled image adds TopCropTransformation first; every other type gets
        // the same pair.
        val transforms = when (image.itemType()) {
            ItemType.SUBSAMPLING -> {
                arrayOf(
                    TopCropTransformation(image),
                    CenterCrop(),
                    RoundedCorners(radius.toInt())
                )
            }
            ItemType.PHOTO -> {
                arrayOf(
                    CenterCrop(),
                    RoundedCorners(radius.toInt())
                )
            }
            ItemType.GIF -> {
                arrayOf(
                    CenterCrop(),
                    RoundedCorners(radius.toInt())
                )
            }
            else -> {
                arrayOf(
                    CenterCrop(),
                    RoundedCorners(radius.toInt())
                )
            }
        }
        // This listener serves the bitmap path. It tags the view with 1 on failure and 0 on
        // success, and it schedules the full-size retry on failure. Returning false lets Glide go
        // on to show the error drawable.
        val bitmapListener = object : com.bumptech.glide.request.RequestListener<Bitmap?> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap?>,
                isFirstResource: Boolean
            ): Boolean {
                imageView.setTag(R.id.image_thumbnail_fail, 1)
                // The retry is posted on the view 300 ms later and reuses the same
                // transformations, unless the view has been bound to another image meanwhile.
                imageView.postDelayed({
                    if (imageView.getTag(R.id.image_thumbnail_source) === image) loadOriginImage(imageView, image, *transforms)
                }, 300)
                return false
            }

            override fun onResourceReady(
                resource: Bitmap, model: Any,
                target: Target<Bitmap?>, dataSource: DataSource, isFirstResource: Boolean
            ): Boolean {
                imageView.setTag(R.id.image_thumbnail_fail, 0)
                return false
            }
        }
        // This listener serves the GIF path. It retries the same way but sets no failure tag.
        val gifListener = object : com.bumptech.glide.request.RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?, target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                imageView.postDelayed({
                    if (imageView.getTag(R.id.image_thumbnail_source) === image) loadOriginImage(imageView, image, *transforms)
                }, 300)
                return false
            }

            override fun onResourceReady(
                resource: Drawable, model: Any,
                target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean
            ): Boolean {
                return false
            }
        }
        // GIFs load as Drawables, while all other images load as Bitmaps through `asBitmap`.
        if (image.isGif()) {
            Glide
                .with(context)
                .load(image.thumbnailUrl)
                .transform(
                    *transforms
                ).listener(
                    gifListener
                )
                .error(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.rounded_background
                    )
                )
                .into(imageView)
        } else {
            Glide
                .with(context).asBitmap()
                .load(image.thumbnailUrl)
                .transform(*transforms)
                .listener(
                    bitmapListener
                )
                .error(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.rounded_background
                    )
                )
                .into(imageView)
        }
    }

    /**
     * Loads the full-size `url` with the caller's transformations. It attaches no listener, so a
     * failure here shows only the error drawable and triggers no further retry.
     */
    internal fun loadOriginImage(
        imageView: ImageView, image: ImageLoader.Image, vararg transforms: Transformation<Bitmap>
    ) {
        if (image.isGif()) {
            Glide
                .with(context)
                .load(image.url)
                .transform(*transforms)
                .error(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.rounded_background
                    )
                )
                .into(imageView)
        } else if (image.itemType() == ItemType.SUBSAMPLING) {
            // For a subsampled image, the disk cache strategy ALL is set, which caches both the source
            // and the transformed result.
            Glide
                .with(context).asBitmap()
                .load(image.url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(*transforms)
                .error(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.rounded_background
                    )
                )
                .into(imageView)
        } else {
            Glide
                .with(context).asBitmap()
                .load(image.url)
                .error(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.rounded_background
                    )
                )
                .transform(*transforms)
                .into(imageView)
        }
    }
}
