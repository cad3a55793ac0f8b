/*
 * Tests FlyBuy.config.fetch against a FlyBuyApiServer started fresh for each test, with
 * FlyBuyApi.baseUrl pointed at it in setUp and the server stopped in tearDown. One test checks the
 * empty config of a registered app and then the config after setAppConfig; the other checks the
 * error codes for an unregistered token and for a forced server failure.
 */
package com.radiusnetworks.flybuy.sdk.manager

import com.olo.newks.stubs.FlyBuyApiServer
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.sdk.FlyBuy
import com.radiusnetworks.flybuy.sdk.R
import com.radiusnetworks.flybuy.sdk.data.app.AppUpgrade
import com.radiusnetworks.flybuy.sdk.data.app.SdkConfig
import com.radiusnetworks.flybuy.sdk.manager.CustomerManagerTest.Companion.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigManagerTest {
    /**
     * The tests register this token with the server through addApp.
     */
    private val token = RuntimeEnvironment.getApplication().getString(R.string.FLYBUY_TOKEN_PRODUCTION)
    private lateinit var server: FlyBuyApiServer

    @Before
    fun setUp() {
        server = FlyBuyApiServer.start()
        FlyBuyApi.baseUrl = server.url()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun fetchGivesTheConfiguredAppsConfig() {
        server.addApp(token)
        // A registered app with no config set gives an SdkConfig whose two fields are both null.
        assertEquals(SdkConfig(null, null), await<SdkConfig> { FlyBuy.config.fetch(it) }.first)

        server.setAppConfig(token, true, "https://store.example/app", "Please update", "https://example.com/nearby")
        val (config, error) = await<SdkConfig> { FlyBuy.config.fetch(it) }
        assertNull(error)
        assertEquals(
            SdkConfig(AppUpgrade(true, "https://store.example/app", "Please update"), "https://example.com/nearby"),
            config,
        )
    }

    @Test
    fun fetchFailsForUnknownAppAndServerError() {
        // No addApp has run yet, so the server answers 401 and the callback gets no config.
        val (config, error) = await<SdkConfig> { FlyBuy.config.fetch(it) }
        assertNull(config)
        assertEquals(401, error!!.code)

        server.addApp(token)
        // The app is registered first so that the 503 checked below comes from the forced failure
        // rather than from the 401 for an unknown token.
        server.failNextRequest(503)
        assertEquals(503, await<SdkConfig> { FlyBuy.config.fetch(it) }.second!!.code)
    }
}
