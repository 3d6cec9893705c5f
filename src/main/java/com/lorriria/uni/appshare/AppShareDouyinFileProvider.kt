/*
 * Subclasses FileProvider as its own class and adds no behaviour.
 */
package com.lorriria.uni.appshare

import androidx.core.content.FileProvider

class AppShareDouyinFileProvider : FileProvider()
