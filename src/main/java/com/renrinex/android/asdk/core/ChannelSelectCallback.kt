/*
 * Handles a pick on the channel selection screen: it closes that screen, resets its shared static
 * state, then passes the position on.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.net.entity.PayChannelInfo

internal class ChannelSelectCallback(
    private val channels: List<PayChannelInfo>,
    private val onSelected: (position: Int) -> Unit
) : (Int) -> Unit {

    override fun invoke(position: Int) {
        // -1 is never used to index channels; any other value must be a valid index.
        if (position != -1) {
            ChannelSelectActivity.logger.debug(
                "---start---pay----click position: $position,${channels[position]}"
            )
        }
        ChannelSelectActivity.current?.finish()
        ChannelSelectActivity.onChannelSelected = null
        ChannelSelectActivity.closeRequested = true
        onSelected(position)
    }

}
