/*
 * Checks how NetworkChecker classifies the active network from its capabilities, which are set
 * through the shadow ConnectivityManager.
 */
package app.sender

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkCheckerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)

    /**
     * Replaces the active network's capabilities with a fresh set holding only the given ones, so
     * each call undoes the previous one.
     */
    private fun connect(vararg capabilities: Int) {
        val networkCapabilities = ShadowNetworkCapabilities.newInstance()
        capabilities.forEach { shadowOf(networkCapabilities).addCapability(it) }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, networkCapabilities)
    }

    @Test
    fun meteredNetworkIsMobileAndUnmeteredIsOther() {
        // INTERNET without NOT_METERED counts as mobile; adding NOT_METERED gives OTHER, which is
        // still connected.
        connect(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        assertEquals(NetworkChecker.NetworkState.MOBILE_CONNECTION, NetworkChecker.getNetworkState(context))

        connect(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        assertEquals(NetworkChecker.NetworkState.OTHER, NetworkChecker.getNetworkState(context))
        assertTrue(NetworkChecker.isNetworkConnected(context))
    }

    @Test
    fun networkWithoutInternetOrNoActiveNetworkIsNotConnected() {
        // NOT_METERED alone, with no INTERNET capability, is reported as no network.
        connect(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        assertEquals(NetworkChecker.NetworkState.NO_NETWORK, NetworkChecker.getNetworkState(context))

        // Once the active network info is null, the checker reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(NetworkChecker.isNetworkConnected(context))
    }
}
