/*
 * Declares an empty FileProvider subclass; all its behaviour comes from androidx FileProvider.
 */
package com.lorriria.uni.appshare

import androidx.core.content.FileProvider

class AppShareQQFileProvider : FileProvider()
