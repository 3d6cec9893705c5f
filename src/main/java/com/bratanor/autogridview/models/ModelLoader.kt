package com.bratanor.autogridview.models

/**
 * Translates a model into data that can be loaded.
 */
interface ModelLoader<Data> {

    /**
     * Returns the load data for the given model.
     */
    fun buildLoadData(model: Data): LoadData<Data>

    /**
     * Holds the data built for a model.
     */
    class LoadData<Data>(val data: Data? = null)
}
