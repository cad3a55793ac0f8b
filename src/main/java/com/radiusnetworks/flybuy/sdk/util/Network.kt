/*
 * Reports whether the device's active network is connected or connecting.
 */
package com.radiusnetworks.flybuy.sdk.util

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.annotation.RequiresPermission

@RequiresPermission(value = Manifest.permission.ACCESS_NETWORK_STATE)
fun Context.isNetworkConnected(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
    // With no active network the safe call yields null, and the comparison with true turns that
    // into false.
    return activeNetwork?.isConnectedOrConnecting == true
}
