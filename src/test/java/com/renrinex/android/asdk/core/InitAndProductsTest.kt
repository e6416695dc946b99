/*
 * Checks the outcome of ASDKManager.init and the product lookups, with each test running in its
 * own AsdkTestEnv that is closed by use. A successful init fills channelHolder with channels built
 * from the backend's pay list, and getProducts then returns prices that productHolder also serves
 * afterwards. An unlisted app signature, or a backend with no channel, leaves isInitSuccess false
 * and sets initError. When the signature is unlisted, product calls fail with
 * ASDKNotInitializedException.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ASDKNotInitializedException
import com.renrinex.android.asdk.base.NoAvailablePaymentChannelException
import com.renrinex.android.asdk.channel.web.WebChannel
import com.renrinex.android.asdk.testing.AsdkTestEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ASDKManager.init, setUserid and getProducts against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class InitAndProductsTest {

    @Test
    fun initCreatesChannelsAndProductsComeFromTheCurrentChannel() {
        AsdkTestEnv().use { env ->
            env.addWebChannel(7L)
            env.backend.addProduct("gems100", "100 gems", "99.00")
            // The user id is set before init and read back at the end with getUserid.
            ASDKManager.setUserid("player-1")
            env.init()
            assertTrue(ASDKManager.initError.toString(), ASDKManager.isInitSuccess)
            // The id given to addWebChannel(7L) comes back from channelHolder as a WebChannel.
            assertTrue(ASDKManager.channelHolder.getChannel(7L) is WebChannel)

            val products = env.products().getOrThrow()
            assertEquals(listOf("gems100" to "99.00"), products.map { it.id to it.price })
            // The lookup with 0L as its second argument finds the price that getProducts returned.
            assertEquals("99.00", ASDKManager.productHolder.getProduct("gems100", 0L)?.price)
            assertEquals("player-1", ASDKManager.getUserid())
        }
    }

    @Test
    fun unlistedSignatureFailsInitAndGetProducts() {
        // With signatureListed = false, init fails and no channel is created.
        AsdkTestEnv(signatureListed = false).use { env ->
            env.addWebChannel()
            env.backend.addProduct("gems100", "100 gems", "99.00")
            env.init()
            assertFalse(ASDKManager.isInitSuccess)
            assertTrue(ASDKManager.channelHolder.channels.isEmpty())

            val error = env.products().exceptionOrNull()
            assertTrue(error.toString(), error is ASDKNotInitializedException)
            // The message names the app signature as the cause.
            assertTrue(error?.message, error?.message?.contains("app signature") == true)
        }
    }

    @Test
    fun emptyPayListFailsInit() {
        // No channel is added, so the backend's pay list is empty.
        AsdkTestEnv().use { env ->
            env.init()
            assertFalse(ASDKManager.isInitSuccess)
            // NoAvailablePaymentChannelException is compared with assertSame, so initError must be
            // that exact instance.
            assertSame(NoAvailablePaymentChannelException, ASDKManager.initError)
        }
    }
}
