/*
 * Opens the full-screen image viewer over a list of images by wiring a data provider, loader and
 * transformer into an ImageViewerBuilder. Both show overloads follow the same order: build the
 * transformer, provider and loader, let SimpleViewerCustomizer adjust the builder, set a factory
 * that makes FullScreenImageViewerDialogFragment, and call show last so every setting is already
 * in place. The ImageView overload starts the transition from the tapped thumbnail. The Context
 * overload starts it from fakeStartView, a zero-size view tagged with the screen centre.
 */
package com.bratanor.autogridview

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bratanor.R
import com.bratanor.autogridview.load.SimpleImageLoader
import com.bratanor.autogridview.load.SimpleTransformer
import com.bratanor.autogridview.load.SimpleViewerCustomizer
import com.bratanor.autogridview.models.ImageLoader.Image
import com.bratanor.autogridview.request.ImageViewerRequestListener
import com.bratanor.autogridview.request.RequestOptions
import com.bratanor.autogridview.utils.appContext
import com.bratanor.imageviewer.ImageViewerBuilder
import com.bratanor.imageviewer.ImageViewerDialogFragment
import com.bratanor.imageviewer.core.SimpleDataProvider
import com.bratanor.imageviewer.core.Transformer

object CustomTransitionHelper {
    fun show(
        view: ImageView,
        dataList: List<Image>,
        position: Int,
        options: RequestOptions? = null,
        requestListener: ImageViewerRequestListener? = null
    ) {
        // dataList must be non-empty and position must be in range, or indexing throws before any
        // viewer is built.
        val data = dataList[position]
        val firstHead = dataList[0].id()
        ///拿到最新一页数据的最后一个
        val lastOfFirst = try {
            val limit = options?.getLimitCount() ?: 0
            // Takes the id at index limit minus one, the last cell of the first page: limitCount 9
            // gives index 8, and no limit gives index 0. If the list is shorter than the limit,
            // the index throws and the catch falls back to the first id.
            dataList[if (limit > 0) limit - 1 else 0].id()
        } catch (e: Exception) {
            firstHead
        }
        // Registers the tapped thumbnail under its image id so the opening transition can start
        // from that view.
        val transformer = SimpleTransformer(lastOfFirst).apply {
            put(data.id(), view)
        }
        val dataProvider = SimpleDataProvider(data = data, list = dataList)
        val imageLoader = SimpleImageLoader()

        val builder = ImageViewerBuilder(appContext, imageLoader, dataProvider, transformer)

        val context =
            if (view is FragmentActivity) view else appContext as FragmentActivity

        // Customization runs before the factory is set and before show, so its builder settings
        // apply to this viewer.
        SimpleViewerCustomizer().also {
            it.process(
                context,
                builder,
                requestListener,
                options,
                dataList.size,
                transformer
            )
        }
        builder.setViewerFactory(object : ImageViewerDialogFragment.Factory() {
            override fun build(): FullScreenImageViewerDialogFragment {
                return FullScreenImageViewerDialogFragment()
            }

        })
        builder.show()
    }

    ////打开新的viewer
    fun show(
        context: Context,
        dataList: List<Image>,
        position: Int,
        options: RequestOptions? = null,
        requestListener: ImageViewerRequestListener? = null
    ) {
        val data = dataList[position]
        //转场动画从屏幕中心的零尺寸 view 开始
        val transformer = object : Transformer {
            override fun getView(key: Long): ImageView {
                return fakeStartView(context)
            }
        }
        val dataProvider = SimpleDataProvider(data = data, list = dataList)
        val imageLoader = SimpleImageLoader()

        val builder = ImageViewerBuilder(context, imageLoader, dataProvider, transformer)

        // The context must be a FragmentActivity; any other Context throws ClassCastException
        // here.
        val viewerContext = context as FragmentActivity
        SimpleViewerCustomizer().also {
            it.process(
                viewerContext,
                builder,
                requestListener,
                options,
                dataList.size
            )
        }
        builder.setViewerFactory(object : ImageViewerDialogFragment.Factory() {
            override fun build(): FullScreenImageViewerDialogFragment {
                return FullScreenImageViewerDialogFragment()
            }

        })
        builder.show()
    }

    internal fun fakeStartView(context: Context): ImageView {
        val scaleType = ImageView.ScaleType.CENTER_CROP
        val location = IntArray(2)
        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm
            .defaultDisplay

        val size = Point()
        display.getSize(size)
        // Centre of the default display; for example, 1080 by 2340 gives 540 and 1170.
        location[0] = size.x / 2
        location[1] = size.y / 2

        val view = ImageView(context).apply {
            left = 0
            top = 0
            right = 0
            bottom = 0
            this.scaleType = scaleType
        }
        //动画将要开始或结束的位置;

        view.setTag(R.id.viewer_start_view_location_0, location[0])
        // The viewer reads the start position from the two centre coordinates stored under these
        // tag ids, plus a flag of 1.
        view.setTag(R.id.viewer_start_view_location_1, location[1])
        view.setTag(R.id.viewer_start_view_new, 1)
        return view
    }
}
