/*
 * Answers named device-state queries as strings and attaches change listeners for some of them.
 * Boolean states are not turned into text here: getState calls the caller's trueVal or falseVal,
 * so the caller chooses the representation. An unknown or null field yields null. registerListener
 * forwards four fields to the application object. The public isLocationEnabled backs both the
 * query and its private suspend overload.
 */
package de.syreren.utils

import android.content.Context
import android.location.LocationManager
import android.os.Build
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.crashlytics.internal.common.CommonUtils
import de.syreren.Mos
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.ObsoleteCoroutinesApi

object DeviceStates {
    @ExperimentalCoroutinesApi
    @ObsoleteCoroutinesApi
    suspend fun getState(ctx: Context, field: String? , trueVal: suspend () -> String, falseVal: suspend () -> String) : String?{
        // Only the branch for the requested field runs, so at most one of trueVal and falseVal is
        // invoked, and only for the boolean fields.
        return when (field) {
            "os" -> "android"
            "model" -> SystemHelper.deviceName
            "category" -> {
                SystemHelper.getDeviceType(ctx)
            }
            "systemVersionNumber" -> {
                SystemHelper.androidVersion
            }
            "systemBuildNumber" -> SystemHelper.buildNumber
            "isOnline" -> {
                if (SystemHelper.getOnlineState(ctx)) trueVal() else falseVal()
            }
            "darkModeEnabled" -> {
                if (SystemHelper.isDarkModeEnabled(ctx)) trueVal() else falseVal()
            }
            "locationEnabled" -> {
                isLocationEnabled(ctx, trueVal, falseVal)
            }
            "networkType" -> {
                SystemHelper.getNetworkType(ctx)
            }
            "tampered" -> {
                if (CommonUtils.isRooted()) trueVal() else falseVal()
            }
            "googlePlayServicesMissing" -> {
                // Any result other than SUCCESS counts as missing, so an outdated or disabled Play
                // Services install also produces trueVal.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) != ConnectionResult.SUCCESS) {
                    trueVal()
                } else {
                    falseVal()
                }
            }
            "hasDisplayLock" -> {
                if (SystemHelper.hasDisplayLock(ctx)) trueVal() else falseVal()
            }
            else -> {
                null
            }
        }
    }

    @ExperimentalCoroutinesApi
    @ObsoleteCoroutinesApi
    fun registerListener(ctx: Context, field: String?, listener: suspend () -> Boolean) {
        when (field) {
            "networkType" -> {
                // The let block is a hand-written safe cast of the application context to Mos; a
                // non-Mos context becomes null and the add call is skipped.
                ctx.applicationContext.let { if (it is Mos) {
                    it
                } else {
                    null
                } }?.addNetworkTypeListener(listener)
            }
            "isOnline" -> {
                ctx.applicationContext.let { if (it is Mos) {
                    it
                } else {
                    null
                } }?.addOnlineStateListener(listener)
            }
            "darkModeEnabled" -> {
                ctx.applicationContext.let { if (it is Mos) {
                    it
                } else {
                    null
                } }?.addDarkModeListener(listener)
            }
            "locationEnabled" -> {
                ctx.applicationContext.let { if (it is Mos) {
                    it
                } else {
                    null
                } }?.addLocationListener(listener)
            }
        }
    }

    @ExperimentalCoroutinesApi
    @ObsoleteCoroutinesApi
    private suspend fun isLocationEnabled(ctx: Context, trueVal: suspend () -> String, falseVal: suspend () -> String) : String {
        return if (isLocationEnabled(ctx)) {
            trueVal()
        } else {
            falseVal()
        }
    }

    /**
     * A missing service, one that is not a LocationManager, or any exception from the checks gives
     * false.
     */
    fun isLocationEnabled(ctx: Context): Boolean {
        val service = ctx.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        try {
            // On API 28 and above LocationManager.isLocationEnabled answers directly. Older
            // versions count location as on when either the GPS or the network provider is
            // enabled.
            return if (Build.VERSION.SDK_INT >= 28) {
                service.isLocationEnabled
            } else {
                service.isProviderEnabled(LocationManager.GPS_PROVIDER) || service.isProviderEnabled(
                    LocationManager.NETWORK_PROVIDER
                )
            }
        } catch (ignored: Exception) {

        }
        return false
    }
}
