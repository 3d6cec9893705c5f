package com.bratanor.autogridview.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class NoMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
