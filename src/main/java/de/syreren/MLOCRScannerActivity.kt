/*
 * Runs text recognition on camera images and turns the recognized lines into a JSON string handed
 * back through a suspending call. Each line must reach a minimum confidence and, when regular
 * expressions are supplied, fully match at least one of them. Capture groups of matching lines are
 * stored under generated keys. Both filters come from the launching intent in onCreate, before any
 * image is checked.
 */
package de.syreren

import android.content.Intent
import android.media.Image
import android.os.Bundle
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.orhanobut.logger.Logger
import de.syreren.utils.PermissionLauncher
import java.util.regex.Pattern
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MLOCRScannerActivity : MLBaseActivity(), PermissionLauncher {

    /**
     * Patterns read from the intent. When null or empty, no regex filtering happens and every
     * sufficiently confident line is kept.
     */
    var regularExpressions: Array<String>? = null

    var minimalConfidence: Double = 0.0

    /**
     * The client is created with the activity and released in onDestroy, so checkImage must not
     * run after destruction.
     */
    private val recognizer: TextRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        regularExpressions = intent.getStringArrayExtra("regularExpressions")
        minimalConfidence = intent.getDoubleExtra("minimalConfidence", 0.0)
    }

    override fun onDestroy() {
        super.onDestroy()
        recognizer.close()
    }

    override suspend fun checkImage(image: Image): String? {
        // Turns the recognizer's callbacks into one suspended result. Several listeners can fire
        // for one task, and resuming a continuation twice throws IllegalStateException, so every
        // result goes through the guarded resume below.
        return suspendCoroutine { coroutine ->
            var wasClosed = false
            var wasResumed = false

            fun isClosed() = wasClosed

            fun close() {
                wasClosed = true
                image.close()
            }

            fun resume(value: String?) {
                if (!wasResumed) {
                    wasResumed = true
                    coroutine.resume(value)
                }
            }

            // Falls back to a rotation of 1 when there is no textureView.
            recognizer.process(image, textureView?.rotation?.toInt() ?: 1)
                .addOnSuccessListener { visionText: Text ->
                    if (isClosed()) {
                        resume(null)
                        // Image was already closed, nothing left to check
                        return@addOnSuccessListener
                    }

                    if (visionText.textBlocks.isEmpty()) {
                        close()
                        resume(null)
                    }

                    val textResult = visionText.text

                    val resultJson = JSON(emptyMap())
                    resultJson.put(textResult, TEXT_FIELD)

                    // Expressions are recompiled for every image; an invalid pattern throws
                    // PatternSyntaxException inside the listener.
                    val compiledExpressions = regularExpressions?.map { Pattern.compile(it) } ?: listOf()
                    val matchedExpressions = mutableSetOf<Pattern>()
                    // There is one list per expression, in the same order as compiledExpressions,
                    // and each entry holds one list of group values for each line that expression
                    // matched.
                    val regexLineResults: List<MutableList<MutableList<String>>> = regularExpressions?.map { mutableListOf() } ?: listOf()
                    val corpusLines = mutableListOf<JSON>()

                    visionText.textBlocks.forEachIndexed { blockIndex, textBlock ->
                        textBlock.lines
                            .filter { it.confidence.toDouble() >= minimalConfidence }
                            .filter {
                                if (compiledExpressions.isEmpty()) {
                                    return@filter true
                                }

                                var foundRegex = false
                                // A line is tested against every expression, not just the first
                                // match, so one line can add group values to several expressions.
                                compiledExpressions.forEachIndexed { index, regex ->
                                    val regexMatcher = regex.matcher(it.text)
                                    if (regexMatcher.matches()) {
                                        matchedExpressions.add(regex)

                                        val regexGroupValues = mutableListOf<String>()

                                        // Group 0, the whole line, is skipped. An optional group
                                        // that did not take part is stored as an empty string.
                                        for (i in 1..regexMatcher.groupCount()) {
                                            val value = regexMatcher.group(i) ?: ""
                                            regexGroupValues.add(value)
                                        }

                                        regexLineResults[index].add(regexGroupValues)

                                        foundRegex = true
                                    }
                                }

                                foundRegex
                            }
                            .forEachIndexed { lineIndex, line ->
                                val resultLine = JSON(emptyMap())
                                resultLine.put(line.text, TEXT_FIELD)
                                // lineIndex counts only the kept lines within a block, so it can
                                // differ from the line's position in the block.
                                resultLine.put(lineIndex, "lineIndex")
                                resultLine.put(blockIndex, "blockIndex")
                                corpusLines.add(resultLine)
                            }
                    }

                    // Only report a result when every expression matched at least one line
                    if (matchedExpressions.size == compiledExpressions.size) {
                        // The set holds compiled Pattern objects, which compare by identity. With
                        // no expressions both sizes are 0, so a result is always reported.
                        resultJson.put(corpusLines, "lines")

                        // Keys are zero-based. The first group of the second expression's first
                        // matching line becomes "regex-1-line-0-group-0".
                        regexLineResults.forEachIndexed { regexIndex, regexResult ->
                            regexResult.forEachIndexed { regexLineIndex, lineResults ->
                                lineResults.forEachIndexed { groupIndex, groupValue ->
                                    resultJson.put(groupValue, "regex-$regexIndex-line-$regexLineIndex-group-$groupIndex")
                                }
                            }

                        }
                        close()
                        resume(resultJson.toJSONString())
                    } else {
                        close()
                        resume(null)
                    }
                }.addOnCompleteListener {
                    // Runs after success, failure or cancellation, so the image is released on
                    // every path.
                    close()
                }.addOnCanceledListener {
                    close()
                    resume(null)
                }.addOnFailureListener { e ->
                    close()
                    resume(null)
                    Logger.e(e, "Failure during barcode scan")
                }
        }
    }

    /**
     * Only sets the result intent and does not finish the activity. TEXT_FIELD is the extra's key,
     * just as it is the JSON key for recognized text.
     */
    override fun gotValue(value: String) {
        val result = Intent()
        result.putExtra(TEXT_FIELD, value)
        setResult(RESULT_OK, result)
    }

    companion object {

        const val TEXT_FIELD = "text"
    }

}
