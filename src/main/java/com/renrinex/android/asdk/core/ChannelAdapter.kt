/*
 * Shows pay channels in a RecyclerView list with a single selected row. The selected row gets the
 * selected background and all other rows get the normal one. Tapping a row moves the selection and
 * redraws every row.
 */
package com.renrinex.android.asdk.core

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.renrinex.android.asdk.core.net.entity.PayChannelInfo
import com.renrinex.android.asdk.core.utils.ImageLoader

internal class ChannelAdapter(private val channels: List<PayChannelInfo>) : RecyclerView.Adapter<ChannelViewHolder>() {

    /**
     * Index into channels of the highlighted row; it starts at the first entry, so a fresh list
     * shows row 0 as selected.
     */
    internal var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.channelSelect, parent, false)
        return ChannelViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        // Positions past the list are left unbound instead of throwing from channels[position].
        if (position >= channels.size) return
        holder.itemView.setOnClickListener {
            ChannelSelectActivity.logger.debug("click position: $position")
            // The holder's current position is read at click time rather than the captured
            // position, and notifyDataSetChanged rebinds every row so the old selection loses its
            // highlight.
            selectedPosition = holder.position
            notifyDataSetChanged()
        }
        val info = channels[position]
        val selected = position == selectedPosition
        // The placeholder drawable is used both while the icon loads and when loading fails.
        ImageLoader.loadImage(holder.itemView.context,
                info.icon, holder.iconView, RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(DrawableIds.placeholder)
                .error(DrawableIds.placeholder))
        holder.nameView.text = info.name
        if (selected) {
            holder.itemView.setBackgroundResource(DrawableIds.selectedBackground)
        } else {
            holder.itemView.setBackgroundResource(DrawableIds.normalBackground)
        }
    }

    override fun getItemCount(): Int {
        return channels.size
    }
}
