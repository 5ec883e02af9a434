/*
 * Renders a string as a barcode image sized to the view, using ZXing's MultiFormatWriter. Each
 * setter and onSizeChanged stores a requested value in an inner field and then calls updateCode.
 * updateCode copies the requested values into the matching last-rendered fields, encodes the code
 * into a BitMatrix, paints it into an ARGB bitmap and sets that bitmap as the drawable. When
 * encoding fails, the image is cleared and textVisibility switches to VISIBLE; on success it goes
 * back to GONE.
 */
package de.syreren.views.layer.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.ObservableInt
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import java.util.EnumMap

class LayerBarcodeRendererView : AppCompatImageView {
    /**
     * The un-prefixed fields hold the values used by the last render, while the inner fields hold
     * the values most recently requested.
     */
    private var code: String = ""
    private var innerCode: String = ""
    private var format = BarcodeFormat.QR_CODE
    private var innerFormat = BarcodeFormat.QR_CODE
    /**
     * Colors are ARGB ints, so the default 0 is fully transparent.
     */
    private var color: Int = 0
    private var innerColor: Int = 0
    private var backgroundColor: Int = 0
    private var innerBackgroundColor: Int = 0
    private var height: Int = 0
    private var innerHeight: Int = 0
    private var width: Int = 0
    private var innerWidth: Int = 0
    var textVisibility = ObservableInt(View.GONE)

    fun setCode(value: String?) {
        innerCode = value ?: ""
        updateCode()
    }

    fun setFormat(value: String?) {
        // Unknown or null names fall back to QR_CODE; the lookup is case-sensitive, so
        // setFormat("EAN-13") renders a QR code.
        innerFormat = getBarcodeFormat(value) ?: BarcodeFormat.QR_CODE
        updateCode()
    }

    fun setColor(value: Int?) {
        innerColor = value ?: 0
        updateCode()
    }

    fun setBarcodeBackgroundColor(value: Int?) {
        innerBackgroundColor = value ?: 0
        updateCode()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        innerWidth = w
        innerHeight = h
        updateCode()
    }

    private fun updateCode() {
        // Returns early only when every requested value equals the last-rendered one and a
        // dimension is zero or negative; in every other case it encodes again.
        if (innerCode == code && (innerFormat == format) && (innerColor == color)
            && (innerBackgroundColor == backgroundColor) && (innerHeight == height) && (innerWidth == width)
            && (innerHeight <= 0 || innerWidth <= 0)
        )
            return

        code = innerCode
        format = innerFormat
        color = innerColor
        backgroundColor = innerBackgroundColor
        height = innerHeight
        width = innerWidth

        val hints: MutableMap<EncodeHintType, Any> = EnumMap(EncodeHintType::class.java)
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        val barcodeWriter = MultiFormatWriter()
        val bitMatrix: BitMatrix
        // Both exception types get the same handling: the image is removed and textVisibility
        // becomes VISIBLE before returning.
        bitMatrix = try {
            barcodeWriter.encode(
                innerCode,
                innerFormat,
                innerWidth,
                innerHeight,
                hints
            )
        } catch (e: IllegalArgumentException) {
            setImageDrawable(null)
            textVisibility.set(View.VISIBLE)
            return
        } catch (e: WriterException) {
            setImageDrawable(null)
            textVisibility.set(View.VISIBLE)
            return
        }
        // These locals hold the matrix's own size and shadow the fields of the same name.
        val width = bitMatrix.width
        val height = bitMatrix.height
        val colorBitmap = IntArray(width * height)
        for (yVal in 0 until height) {
            // Pixels are stored row by row, so in a 3-wide matrix the cell at x=1, y=1 lands at
            // index 1*3+1 = 4; set cells take innerColor and clear cells take
            // innerBackgroundColor.
            val yPos = yVal * width
            for (xVal in 0 until width) colorBitmap[yPos + xVal] =
                if (bitMatrix[xVal, yVal]) innerColor else innerBackgroundColor
        }

        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Offset 0 and a stride equal to the width match the packed row layout of colorBitmap.
        bmp.setPixels(colorBitmap, 0, width, 0, 0, width, height)

        setImageDrawable(BitmapDrawable(resources, bmp))
        textVisibility.set(View.GONE)
    }

    companion object {
        /**
         * Maps lowercase format names to ZXing formats and returns null for any other string or
         * for null.
         */
        private fun getBarcodeFormat(formatStr: String?): BarcodeFormat? {
            when (formatStr) {
                "qr" -> return BarcodeFormat.QR_CODE
                "upce" -> return BarcodeFormat.UPC_E
                "code39" -> return BarcodeFormat.CODE_39
                "code128" -> return BarcodeFormat.CODE_128
                "aztec" -> return BarcodeFormat.AZTEC
                "ean-13" -> return BarcodeFormat.EAN_13
                "ean-8" -> return BarcodeFormat.EAN_8
                "code93" -> return BarcodeFormat.CODE_93
                "interleaved2of5" -> return BarcodeFormat.ITF
                "pdf417" -> return BarcodeFormat.PDF_417
            }
            return null
        }
    }
}
