/*
 * Builds Google Maps MarkerOptions for one point and picks the icon style from the marker type
 * during construction. The init block sends control to one of four builders. Each builder sets the
 * options and the stored position, which callers then read through get() and position. An image
 * marker needs a supplied descriptor, while the pin styles derive their icon from a color or icon
 * string passed as data.
 */
package de.syreren.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.Rect

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.orhanobut.logger.Logger

import de.syreren.BaseActivity
import de.syreren.Mos
import de.syreren.R
import de.syreren.enums.MapMarkerType

class GoogleMapMarker(
    activity: BaseActivity,
    position: LatLng,
    title: String?,
    data: String?,
    bitmap: BitmapDescriptor?,
    ctx: Context,
    type: MapMarkerType?,
) {

    private var mOptions: MarkerOptions? = null
    private var mPosition: LatLng? = null

    init {
        // An image type with a null bitmap falls through to the else branch of the when and gets a
        // tinted pin.
        if (type == MapMarkerType.image && bitmap != null)
            createImageMarker(position, title, bitmap)
        else
            when (type) {
                MapMarkerType.realPin -> createRealColorPin(position, title, data)
                MapMarkerType.fontAwesome -> createFontAwesomePin(activity, position, title, data)
                else -> createColorPin(position, title, data, ctx)
            }
    }

    fun get(): MarkerOptions? {
        return mOptions
    }

    private fun createRealColorPin(position: LatLng, title: String?, color: String?) {
        val lightColor = SystemHelper.parseColor(color, "#ff0000")
        val hsv = FloatArray(3)
        // The hue picks the default pin hue and the saturation becomes alpha. For example,
        // "#ff0000" gives hue 0 and saturation 1, so the result is a fully opaque red pin, while
        // low-saturation colors give a faint pin.
        Color.colorToHSV(lightColor, hsv)
        mOptions = MarkerOptions()
            .position(position)
            .title(title)
            .alpha(hsv[1])
        try {
            mOptions?.icon(BitmapDescriptorFactory.defaultMarker(hsv[0]))
        } catch (e: Exception) {
            Logger.e(e, "Error in from bitmap")
        }
        mPosition = position
    }
    private fun createColorPin(position: LatLng, title: String?, color: String?, ctx: Context) {
        val tcolor = SystemHelper.parseColor(color, "#ff0000")
        Logger.d("parsed color: $tcolor")
        val bitmap: Bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.map_marker)
        // The bitmap is copied into a mutable one so the canvas can draw on it. Decoded resources
        // may be immutable and may report a null config, hence the ARGB_8888 fallback.
        val bmp = bitmap.copy(bitmap.getConfig() ?: Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bmp)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val filter = LightingColorFilter(tcolor, 1) // mul = color
        paint.setColorFilter(filter)
        // Each channel of the source is multiplied by the matching channel of the color and then 1
        // is added, which tints the pin.
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        // The result is scaled to 128x128 pixels whatever the size of the resource.
        val scaledImage = Bitmap.createScaledBitmap(bmp, 128, 128, true)
        mOptions = MarkerOptions()
            .position(position)
            .title(title)
        try {
            mOptions?.icon(BitmapDescriptorFactory.fromBitmap(scaledImage))
        } catch (e: Exception) {
            Logger.e(e, "Error in from bitmap")
        }
        mPosition = position
    }

    private fun createImageMarker(position: LatLng, title: String?, bitmap: BitmapDescriptor) {
        mOptions = MarkerOptions()
            .position(position)
            .title(title)
            .icon(bitmap)

        mPosition = position
    }

    private fun createFontAwesomePin(activity: BaseActivity, position: LatLng, title: String?, data: String?) {
        // data is read as "icon,color". The limit of 2 keeps any further commas in the color part,
        // and a missing color falls back to black.
        val parts = data?.split(",".toRegex(), limit = 2)?.toTypedArray()
        val id = parts?.get(0)
        val color = if ((parts?.size ?: 0) > 1) parts?.get(1) else "#000000"
        Logger.d("FontAwesome: $id color: $color")
        val img = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)
        val canv = Canvas(img)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.setColor(SystemHelper.parseColor(color, "#000000"))
        paint.setTypeface(
            (activity.getApplicationContext() as Mos).backendService?.typefaceManager
                ?.getTypeface("FontAwesome")
        )
        paint.setTextSize(128f)
        val code = FontAwesomeHelper.getIcon(id)
        val textBounds = Rect()
        // Only the first character of the icon string is measured.
        paint.getTextBounds(code, 0, 1, textBounds)
        // Centers the glyph in integer math: x = (128 - width) / 2 and baseline y = (128 + height)
        // / 2 - bottom. For example, bounds 100 high with bottom 10 put the baseline at 104.
        canv.drawText(
            code,
            ((img.getWidth() - textBounds.width()) / 2).toFloat(),
            ((img.getHeight() + textBounds.height()) / 2 - textBounds.bottom).toFloat(),
            paint
        )

        mOptions = MarkerOptions()
            .position(position)
            .title(title)
        try {
            mOptions?.icon(BitmapDescriptorFactory.fromBitmap(img))
        } catch (e: Exception) {
            Logger.e(e, "Error in from bitmap")
        }
        mPosition = position
    }

    /**
     * Every builder sets this, so it is non-null once construction finishes.
     */
    val position: LatLng?
        get() = mPosition

}
