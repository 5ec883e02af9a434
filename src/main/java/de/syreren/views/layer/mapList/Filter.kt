/*
 * Holds one filter: a field name, a value that is compiled to a regular expression, an on/off
 * state, and optional pin images for the active and inactive states. All image work happens while
 * the object is constructed. Each pin URL is loaded synchronously, scaled and wrapped as a
 * BitmapDescriptor. Any failure along the way leaves that bitmap or marker null instead of
 * throwing.
 */
package de.syreren.views.layer.mapList

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.orhanobut.logger.Logger

import de.syreren.BackendService
import de.syreren.BaseActivity
import de.syreren.utils.ImageHelper

import kotlinx.coroutines.runBlocking

data class Filter(
    val field: String,
    val value: String,
    val activeImage: String? = null,
    val inactiveImage: String? = null,
    val activePinImage: String? = null,
    val inactivePinImage: String? = null,
    val backendService: BackendService,
    val context: Context
) {
    /**
     * Regex compiles the pattern here, so an invalid pattern in value makes the constructor throw.
     */
    val regex = Regex(this.value)

    /**
     * This flag is declared in the body, so neither it nor the images take part in the data
     * class's equals, hashCode or copy.
     */
    var active: Boolean = false

    val inactiveBitmap = if (inactivePinImage != null) {
        try {
            MapListLayerView.toScaledBitmap(context, getBitmap(context, inactivePinImage))
        } catch (e: Exception) {
            Logger.e(e, "Error getting inactive bitmap")
            null
        }
    } else {
        null
    }

    val inactiveMarker = if (inactiveBitmap != null) {
        try {
            BitmapDescriptorFactory.fromBitmap(inactiveBitmap)
        } catch (e: Exception) {
            Logger.e(e, "Error getting inactive marker")
            null
        }
    } else {
        null
    }

    val activeBitmap = try {
        if (activePinImage != null) {
            MapListLayerView.toScaledBitmap(
                context,
                getBitmap(context, activePinImage)
            )
        } else {
            null
        }
    } catch (e: Exception) {
        Logger.e(e, "Error getting active bitmap")
        null
    }

    val activeMarker = if (activeBitmap != null) {
        try {
            BitmapDescriptorFactory.fromBitmap(activeBitmap)
        } catch (e: Exception) {
            Logger.e(e, "Error getting active marker")
            null
        }
    } else {
        null
    }

    companion object {
        private fun getBitmap(context: Context, url: String): Bitmap? {
            // Returns null when the context isn't a BaseActivity, it has no systemHelper, the
            // result isn't a BitmapDrawable, or loading throws.
            val baseActivity = context as? BaseActivity ?: return null
            val systemHelper = baseActivity.systemHelper ?: return null
            return try {
                // runBlocking holds the calling thread until the image has loaded, so creating a
                // Filter blocks once for each pin URL it has.
                val drawable = runBlocking {
                    val loadImage = ImageHelper.loadImage(
                        url,
                        baseActivity,
                        systemHelper,
                        null,
                        null
                    )

                    loadImage
                }

                if (drawable is BitmapDrawable) {
                    drawable.bitmap
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
        }
    }
}
