/*
 * Scans camera frames for barcodes with ML Kit and hands one decoded value back to the caller.
 * onCreate reads an optional list of format names from the launching intent and swaps in a scanner
 * limited to those formats. checkImage suspends while ML Kit processes a frame. It then picks one
 * barcode: first, any box lying wholly above and left of the image centre; otherwise, among boxes
 * whose centre falls inside the region of interest, the one nearest the centre. gotValue wraps a
 * value in the activity result, and onDestroy closes the scanner.
 */
package de.syreren

import android.content.Intent
import android.graphics.Rect
import android.media.Image
import android.os.Bundle
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.orhanobut.logger.Logger
import de.syreren.utils.PermissionLauncher
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt

class MLBarcodeScannerActivity : MLBaseActivity(), PermissionLauncher {
    /**
     * Starts as a client built with ML Kit's default options; onCreate replaces it only when the
     * intent carries a non-empty formats array.
     */
    private var barcodeScanner = BarcodeScanning.getClient()
    private var formats: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Names missing from the when below are skipped without any error.
        formats = intent.getStringArrayExtra("formats")
        formats?.let { types ->
            if (types.isNotEmpty()) {
                var formatsConverted = intArrayOf()
                for (type in types) {
                    when (type) {
                        "aztec" -> formatsConverted += Barcode.FORMAT_AZTEC
                        "code128" -> formatsConverted += Barcode.FORMAT_CODE_128
                        "code39" -> formatsConverted += Barcode.FORMAT_CODE_39
                        "code93" -> formatsConverted += Barcode.FORMAT_CODE_93
                        "dataMatrix" -> formatsConverted += Barcode.FORMAT_DATA_MATRIX
                        "ean8" -> formatsConverted += Barcode.FORMAT_EAN_8
                        "ean13" -> formatsConverted += Barcode.FORMAT_EAN_13
                        "itf14" -> formatsConverted += Barcode.FORMAT_ITF
                        "pdf417" -> formatsConverted += Barcode.FORMAT_PDF417
                        "qr" -> formatsConverted += Barcode.FORMAT_QR_CODE
                        "upce" -> formatsConverted += Barcode.FORMAT_UPC_E
                    }
                }
                // setBarcodeFormats takes one format plus varargs, so the first converted format
                // is passed twice. For example, ["qr","ean8"] gives QR_CODE, then QR_CODE and
                // EAN_8. If every name is unknown, ALL_FORMATS is used with empty varargs.
                val format = if (formatsConverted.isEmpty()) Barcode.FORMAT_ALL_FORMATS else formatsConverted[0]
                val options = BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(format, *formatsConverted)
                    .build()
                barcodeScanner = BarcodeScanning.getClient(options)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, releasing whichever client is current at that point.
        barcodeScanner.close()
    }

    override suspend fun checkImage(image: Image): String? {
        // A continuation may be resumed only once, so each listener checks and sets released
        // before resuming.
        return suspendCoroutine { continuation ->
            // The image is closed once the task completes; the continuation is resumed only once.
            var closed = false
            var released = false
            // Uses the textureView rotation truncated to Int, or 1 when there is no view.
            barcodeScanner.process(image, textureView?.rotation?.toInt() ?: 1)
                .addOnSuccessListener { barcodes ->
                    if (closed) {
                        // Reached when the completion listener has already closed the image, so
                        // the frame is not inspected and the caller gets null.
                        if (!released) {
                            continuation.resume(null)
                        }
                        released = true
                        return@addOnSuccessListener
                    }
                    try {
                        val width = image.width
                        val height = image.height
                        val middleX = width / 2
                        val middleY = height / 2

                        // Ranks a bounding box by its offset from the image centre; missing boxes rank last.
                        fun score(rect: Rect?, middleX: Int, middleY: Int): Int {
                            // Sums the horizontal and vertical overshoot past the centre. With
                            // centre (500,400), box left 520, right 600, top 100, bottom 300:
                            // horizontal 520-500=20 and vertical 0 (wholly above), so the score is
                            // 20.
                            return if (rect == null)
                                Int.MAX_VALUE
                            else
                                (if (rect.left < middleX && rect.right < middleX) 0
                                else (if (rect.left > middleX) rect.left else rect.right) - middleX) +
                                        (if (rect.top < middleY && rect.bottom < middleY) 0
                                        else (if (rect.top > middleY) rect.top else rect.bottom) - middleY)
                        }

                        // Takes barcodes in ML Kit's returned order; a match here wins even if it
                        // lies outside the ROI.
                        var value = barcodes.firstOrNull { barcode ->
                            barcode.boundingBox != null && barcode.boundingBox!!.left < middleX && barcode.boundingBox!!.right < middleX && barcode.boundingBox!!.top < middleY && barcode.boundingBox!!.bottom < middleY
                        }

                        // Region of the overlay frame when it is shown, otherwise the whole image.
                        val roi = if (showOverlayView) {
                            // Landscape example, 1280x720: roiHeight 450, roiTop 135, roiWidth
                            // 450*53/90=265, roiLeft (1280-265)/2=507, giving
                            // Rect(507,135,772,585).
                            if (width > height) {
                                val roiHeight = (height * 0.625).roundToInt()
                                val roiTop = (height * 0.1875).roundToInt()
                                val roiWidth = roiHeight * 53 / 90
                                val roiLeft = (width - roiWidth) / 2
                                Rect(roiLeft, roiTop, roiLeft + roiWidth, roiTop + roiHeight)
                            } else {
                                // Portrait mirrors landscape: the width share fixes the size and
                                // the height follows the 53/90 ratio, centred vertically.
                                val roiWidth = (width * 0.625).roundToInt()
                                val roiLeft = (width * 0.1875).roundToInt()
                                val roiHeight = roiWidth * 53 / 90
                                val roiTop = (height - roiHeight) / 2
                                Rect(roiLeft, roiTop, roiLeft + roiWidth, roiTop + roiHeight)
                            }
                        } else {
                            Rect(0, 0, width, height)
                        }
                        if (value == null) {
                            // A barcode without a box is tested at (0,0) and, if kept, scores
                            // Int.MAX_VALUE so it ranks last; an empty filter leaves value null.
                            value = barcodes.filter { barcode -> roi.contains(barcode.boundingBox?.centerX() ?: 0, barcode.boundingBox?.centerY() ?: 0) }.minByOrNull { barcode ->
                                score(barcode.boundingBox, middleX, middleY)
                            }
                        }

                        if (!released) {
                            // Prefers displayValue and falls back to rawValue; resumes with null
                            // when no barcode was chosen.
                            continuation.resume((value)?.displayValue ?: (value)?.rawValue)
                        }
                        released = true
                    } catch (e: Exception) {
                        // Any exception during selection is logged, and the frame counts as having
                        // no barcode.
                        Logger.e(e, "Error during processing image for barcodes")
                        if (!released) {
                            continuation.resume(null)
                        }
                        released = true
                    }
                }.addOnCompleteListener {
                    // Runs after success, failure or cancellation alike, so the image is closed
                    // whatever the outcome.
                    closed = true
                    image.close()
                }.addOnCanceledListener {
                    // On cancellation the success listener never runs, so this listener must
                    // resume the caller itself.
                    closed = true
                    image.close()
                    if (!released) {
                        continuation.resume(null)
                    }
                    released = true
                }.addOnFailureListener { e ->
                    closed = true
                    image.close()
                    if (!released) {
                        continuation.resume(null)
                    }
                    released = true
                    // Logging comes after resuming, so the caller is not held up by it.
                    Logger.e(e, "Failure during barcode scan")
                }
        }
    }

    /**
     * Stores the value under BARCODE_FIELD in a RESULT_OK intent for the launching activity to
     * read.
     */
    override fun gotValue(value: String) {
        val result = Intent()
        result.putExtra(BARCODE_FIELD, value)
        setResult(RESULT_OK, result)
    }

    companion object {
        /**
         * Key shared with callers for reading the scanned value from the result intent.
         */
        const val BARCODE_FIELD = "barcode"
    }
}
