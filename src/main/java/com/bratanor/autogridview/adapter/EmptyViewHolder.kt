/*
 * Wraps a view that is built elsewhere, with no binding or behaviour of its own.
 */
package com.bratanor.autogridview.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
