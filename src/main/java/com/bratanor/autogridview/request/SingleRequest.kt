/*
 * Carries one grid request from builder to view: begin() pushes options, listener and the two
 * views into the target, resolves the model into load data through LoaderHelper and the registry,
 * and turns each entry into a Cell. obtain() reuses one shared instance and overwrites every field
 * on each call, so an instance obtained earlier sees the values of the latest obtain call. Nothing
 * happens in begin() when the target is null.
 */
package com.bratanor.autogridview.request

import android.view.View
import com.bratanor.autogridview.AutoGird
import com.bratanor.autogridview.AutoGridView
import com.bratanor.autogridview.adapter.BaseItemType
import com.bratanor.autogridview.adapter.Cell
import com.bratanor.autogridview.models.CellType
import com.bratanor.autogridview.models.ImageLoader
import com.bratanor.autogridview.models.ModelLoader
import com.bratanor.autogridview.utils.LoaderHelper

class SingleRequest(private val autoGird: AutoGird) : Request {

    private lateinit var model: Any
    private var requestOptions: RequestOptions? = null
    private var target: AutoGridView? = null
    private var requestListeners: RequestListener? = null
    private var topView: View? = null
    private var bottomView: View? = null

    override fun begin() {
        target?.let {
            it.requestOption(requestOptions)
            it.setRequestListeners(requestListeners)
            it.setTopAndBottomView(topView, bottomView)
            // Runs after the options, listener and views have been handed to the view, and before
            // load() gives it the cells.
            val loadData = LoaderHelper(model, autoGird.registry).loadData
            it.load(load(loadData))
        }
    }

    private fun <Data>load(loadData: List<ModelLoader.LoadData<Data>>): List<Cell> {
        val collection = ArrayList<Cell>(loadData.size)
        for (item in loadData) {
            var mode = BaseItemType.Unknown
            val data = item.data
            // Non-image data is keyed by its hash code, and null data gets the key "0"; its cell
            // keeps the unknown type, which shows a blank zero-size view.
            var url = (data?.hashCode() ?: 0).toString()
            // Images are keyed by their URL instead of the hash code
            if (data is ImageLoader.Image) {
                mode = CellType.imageData
                url = data.url
            }
            collection.add(Cell(mode, url, item.data))
        }
        return collection
    }

    companion object {
        private var singleRequest: SingleRequest? = null

        @Synchronized
        fun obtain(
            autoGird: AutoGird,
            model: Any,
            target: AutoGridView? = null,
            requestOptions: RequestOptions?,
            requestListeners: RequestListener?,
            topView: View?,
            bottomView: View?
        ): SingleRequest {
            // The instance is built once with the first autoGird passed; later calls ignore their
            // autoGird argument.
            if (null == singleRequest) singleRequest = SingleRequest(autoGird)
            singleRequest?.target = target
            singleRequest?.model = model
            singleRequest?.requestOptions = requestOptions
            singleRequest?.requestListeners = requestListeners
            singleRequest?.topView = topView
            singleRequest?.bottomView = bottomView
            return singleRequest!!
        }
    }
}
