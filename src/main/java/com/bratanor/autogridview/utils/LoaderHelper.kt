/*
 * Turns a model (one item, a collection or an array of items) into load data: each item goes
 * through the loader the registry has for its class; an item with no loader is kept as it is, and
 * a null item gives empty load data, so the result has one entry per item.
 */
package com.bratanor.autogridview.utils

import com.bratanor.autogridview.models.ModelLoader
import com.bratanor.autogridview.models.ModelLoaderRegistry

class LoaderHelper(model: Any, private val registry: ModelLoaderRegistry) {

    val loadData: List<ModelLoader.LoadData<Any>> = when (model) {
        is Iterable<*> -> model.map { build(it) }
        is Array<*> -> model.map { build(it) }
        else -> listOf(build(model))
    }

    private fun build(item: Any?): ModelLoader.LoadData<Any> {
        item ?: return ModelLoader.LoadData()
        @Suppress("UNCHECKED_CAST")
        val loader = registry.getModelLoader(item) as ModelLoader<Any>?
        return loader?.buildLoadData(item) ?: ModelLoader.LoadData(item)
    }
}
