/*
 * Caches the icon and name views of one pay channel row for ChannelAdapter.
 */
package com.renrinex.android.asdk.core

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

internal class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Lazy lookup runs findViewById once per holder, on first access, and reuses the view on every
     * later rebind.
     */
    val iconView by lazy { itemView.findViewById<ImageView>(IdRes.icon) }
    val nameView by lazy { itemView.findViewById<TextView>(IdRes.name) }
}
