/*
 * Contract whose begin() starts the work; SingleRequest implements it to fill its target view.
 */
package com.bratanor.autogridview.request

interface Request {
    fun begin()
}
