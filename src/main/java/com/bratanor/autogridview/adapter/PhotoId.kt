/*
 * Ids handed to images made up for items that are not images.
 */
package com.bratanor.autogridview.adapter

// 图片占位 id 计数器，每取一次加一
var photoId = 0L
