/*
 * Finds a model loader by the model's runtime class, creating and caching it on the first request.
 * getModelLoadersForClass is synchronized, so the lookup and the put happen under one lock.
 */
package com.bratanor.autogridview.models

class ModelLoaderRegistry {

    private val cache = ModelLoaderCache()

    fun <A : Any> getModelLoader(model: A): ModelLoader<A>? {
        return this.getModelLoadersForClass(this.getClass(model))
    }

    @Synchronized
    private fun <A : Any> getModelLoadersForClass(modelClass: Class<A>): ModelLoader<A>? {
        var loader: ModelLoader<A>? = cache.get(modelClass)

        // On a miss, only ImageLoader.Image gets a loader. Other classes get null, which put
        // skips, so they are looked up again on every call.
        if (loader == null) {
            if (modelClass == ImageLoader.Image::class.java)
                loader = ImageLoader() as ModelLoader<A>?
            cache.put(modelClass, loader)
        }
        return loader
    }

    private fun <A : Any> getClass(model: A): Class<A> {
        return model.javaClass
    }

    private class ModelLoaderCache {
        private val cachedModelLoaders = HashMap<Class<*>, ModelLoader<*>>()

        fun clear() {
            cachedModelLoaders.clear()
        }

        fun <Model : Any> put(modelClass: Class<Model>, loaders: ModelLoader<Model>?) {
            // A second non-null loader for the same class throws, after it has already replaced
            // the first one in the map.
            if (loaders != null && cachedModelLoaders.put(modelClass, loaders) != null) {
                throw IllegalStateException("Already cached loaders for model: $modelClass")
            }
        }

        operator fun <Model : Any> get(modelClass: Class<Model>): ModelLoader<Model>? {
            @Suppress("UNCHECKED_CAST")
            return cachedModelLoaders[modelClass] as ModelLoader<Model>?
        }
    }

}
