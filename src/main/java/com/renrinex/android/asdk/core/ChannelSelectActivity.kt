/*
 * Shows a full-screen product card with a grid of payment channels and reports the user's choice
 * through the shared onChannelSelected callback. onCreate decodes the product and the channel list
 * from JSON intent extras and installs an adapter. refreshContent then sizes the card for the
 * current orientation and binds the product details, and it runs again on every configuration
 * change. The companion holds the latest instance, a close flag checked at creation, and the
 * callback, which receives -1 on close, 0 when the extras are unusable, and otherwise the
 * adapter's selected position.
 */
package com.renrinex.android.asdk.core

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.PayChannelInfo
import com.renrinex.android.asdk.core.net.entity.Product
import com.renrinex.android.asdk.core.utils.ImageLoader
import com.renrinex.android.asdk.core.utils.JsonUtils
import com.renrinex.android.asdk.core.utils.StatusBarHelper
import kotlinx.serialization.decodeFromString

class ChannelSelectActivity : Activity() {
    /**
     * Views are looked up lazily, so none of them may be touched before setContentView runs in
     * onCreate.
     */
    private val rootView: View by lazy {
        findViewById(R.id.root)
    }
    private val closeButton: View by lazy {
        findViewById(R.id.close)
    }
    private val productIconView: ImageView by lazy {
        findViewById(R.id.product_icon)
    }
    private val productNameView: TextView by lazy {
        findViewById(R.id.product_name)
    }
    private val productPriceView: TextView by lazy {
        findViewById(R.id.product_price)
    }
    private val recyclerView: RecyclerView by lazy {
        findViewById(R.id.recycler_view)
    }
    private val payNowButton: TextView by lazy {
        findViewById(R.id.pay_now)
    }

    private fun setupClickListeners() {
        closeButton.setOnClickListener {
            onCloseClick(it)
        }
        payNowButton.setOnClickListener {
            onPayNowClick(it)
        }
    }

    private val channels = mutableListOf<PayChannelInfo>()
    private var product: Product? = null
    /**
     * Recomputed from the display width and height by updateOrientation; true means the display is
     * wider than it is tall.
     */
    private var isLandscape = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug("onCreate")

        // A close requested before this instance was created takes priority: the activity finishes
        // without inflating a layout or becoming current.
        if (closeRequested) {
            finish()
            return
        }
        current = this

        setContentView(R.layout.asdk_activity_channel_select)

        updateOrientation()

        val productStr = intent.getStringExtra("key_product") ?: ""
        val payChannelInfosStr = intent.getStringExtra("key_channels") ?: ""
        logger.debug("productStr: $productStr, payChannelInfosStr: $payChannelInfosStr")
        JsonUtils.json.run {
            // A missing or malformed extra decodes to null and takes the error branch below.
            product = runCatching { decodeFromString<Product?>(productStr) }.getOrNull()

            val payChannelInfos: List<PayChannelInfo>? =
                JsonUtils.json.run {
                    runCatching { decodeFromString<List<PayChannelInfo>>(payChannelInfosStr) }.getOrNull()
                }

            logger.debug("product: ${product?.id}, payChannelInfos: ${payChannelInfos?.size}")
            // Both values must be present and the list must be non-empty; otherwise no adapter is
            // set and the callback immediately receives position 0.
            if (product != null && payChannelInfos?.isNotEmpty() == true) {
                channels.clear()
                channels.addAll(payChannelInfos)

                recyclerView.adapter = ChannelAdapter(channels)
            } else {
                logger.info("select activity data is error, ${product == null}, ${(payChannelInfos?.isEmpty() != false)}")
                onChannelSelected?.invoke(0)
            }
        }

        refreshContent()

        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        StatusBarHelper.applyTransparentStatusBar(this)
    }

    private fun refreshContent() {
        updateOrientation()

        if (isLandscape) {
            val layoutParams = rootView.layoutParams as FrameLayout.LayoutParams
            // Converts dips to pixels with rounding. At density 2.0, marginH is (200 +
            // 0.5).toInt() = 200 and marginV is 52, so a 2400x1080 display gives a 2000x976 card.
            val marginH = (100 * resources.displayMetrics.density + 0.5f).toInt()
            val marginV = (26 * resources.displayMetrics.density + 0.5f).toInt()
            layoutParams.height = windowManager.defaultDisplay.height - marginV - marginV
            layoutParams.width = windowManager.defaultDisplay.width - marginH - marginH
            layoutParams.setMargins(marginH, marginV, marginH, marginV)
            rootView.layoutParams = layoutParams
        } else {
            val layoutParams = rootView.layoutParams as FrameLayout.LayoutParams
            // In portrait the card spans the full width and half the display height, with no
            // margins.
            layoutParams.height = windowManager.defaultDisplay.height / 2
            layoutParams.width = windowManager.defaultDisplay.width
            layoutParams.setMargins(0, 0, 0, 0)
            rootView.layoutParams = layoutParams
        }
        // The grid uses two channel columns in landscape and one in portrait.
        recyclerView.layoutManager = GridLayoutManager(this, if (isLandscape) 2 else 1)

        product?.let {
            logger.info("ProductInfo: ${it.name}, ${it.symbol}, ${it.price}, logo:${it.logo}")

            val logoString = it.logo
            val requestOptions =
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.asdk_default_icon)
                    .error(R.drawable.asdk_default_icon)

            ImageLoader.loadImage(this, logoString, productIconView, requestOptions)
            productNameView.text = it.name
            productPriceView.text = "${it.symbol}${it.price}"
        }

        // Runs on every refresh; setOnClickListener replaces any earlier listener, so each button
        // keeps exactly one.
        setupClickListeners()
    }

    private fun onCloseClick(view: View) {
        logger.debug("click close channel dialog.")
        onChannelSelected?.invoke(-1)
    }

    private fun onPayNowClick(view: View) {
        val adapter = recyclerView.adapter
        // Falls back to position 0 when no ChannelAdapter was installed, which happens when the
        // intent extras failed the check in onCreate.
        val position = if (adapter is ChannelAdapter) {
            adapter.selectedPosition
        } else {
            0
        }
        logger.debug("点击pay now, 选中的位置是: $position")

        onChannelSelected?.invoke(position)
    }


    private fun updateOrientation() {
        val width = windowManager.defaultDisplay.width
        val height = windowManager.defaultDisplay.height
        logger.debug("width: $width, height: $height")

        // A square display counts as portrait.
        isLandscape = width > height
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        logger.debug("onNewIntent")
    }

    override fun onResume() {
        super.onResume()
        logger.debug("onResume")

    }

    override fun onPause() {
        super.onPause()
        logger.debug("onPause")
    }

    override fun onDestroy() {
        super.onDestroy()
        logger.debug("onDestroy")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        logger.debug("onConfigurationChanged")
        // Re-runs sizing, the grid span and binding so the card follows the new display
        // dimensions.
        refreshContent()
    }

    /**
     * Because super is not called, the back key does not finish this activity.
     */
    override fun onBackPressed() {
        logger.debug("onBackPressed")
    }

    companion object {
        /**
         * Points to the most recently created instance.
         */
        var current: ChannelSelectActivity? = null
        /**
         * Checked only in onCreate; setting it does not finish an instance that already exists.
         */
        var closeRequested = false

        /**
         * Receives -1 for close, 0 for unusable extras or a missing adapter, and otherwise the
         * selected adapter position; while it is null, the choice is dropped.
         */
        var onChannelSelected: ((position: Int) -> Unit)? = null
        val logger = LoggerFactory.getLogger("ChannelSelectActivityLog")
    }
}
