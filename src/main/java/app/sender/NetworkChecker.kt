package app.sender

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * Response to "is the network connected ?".
 */
object NetworkChecker {

    enum class NetworkState {

        /** No valid network. */
        NO_NETWORK,

        /** Mobile connection. */
        MOBILE_CONNECTION,

        /** There is a network, but something else. */
        OTHER
    }

    /** @return True when a network is connected. */
    fun isNetworkConnected(context: Context): Boolean {
        // Enum constants are singletons, so identity comparison matches equality;
        // MOBILE_CONNECTION and OTHER both count as connected.
        return getNetworkState(context) !== NetworkState.NO_NETWORK
    }

    /** @return The highest level state of network connection. */
    fun getNetworkState(context: Context): NetworkState {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active-network and capabilities calls need API 23; older devices fall through to the
        // NetworkInfo path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Valid network ?
            val activeNetwork = connectivityManager.activeNetwork
            if (activeNetwork != null) {
                // Collect status of network capabilities.
                val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                if (networkCapabilities != null) {
                    // Check internet connection
                    if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        return NetworkState.NO_NETWORK
                    }
                    // Check metered connection
                    return if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
                        // A metered network reports MOBILE_CONNECTION whatever its transport, so
                        // metered Wi-Fi also counts as mobile.
                        NetworkState.MOBILE_CONNECTION
                    } else NetworkState.OTHER
                }
                // An active network whose capabilities cannot be read still counts as connected.
                return NetworkState.OTHER
            } else {
                return NetworkState.NO_NETWORK
            }
        }

        // Get current network from older versions.
        val connectivityManagerOld =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManagerOld.activeNetworkInfo
        // A network that exists but is not yet connected counts as NO_NETWORK.
        return if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            if (activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                NetworkState.MOBILE_CONNECTION
            } else NetworkState.OTHER
        } else {
            NetworkState.NO_NETWORK
        }
    }
}
