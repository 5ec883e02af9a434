/*
 * Paints a padded background behind the text of each line it covers, sized to the measured text
 * unless the text is justified. drawBackground runs once per line. It trims trailing spaces and
 * newlines, measures the remaining run with getTextSize, places a rectangle according to
 * textAlign, and fills it. The rect field carries the previous line's rectangle into the next
 * call, so where the padded boxes of consecutive lines overlap, the shared strip is cut out of the
 * new shape and painted only once.
 */
package de.syreren.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.text.Spanned
import android.text.TextPaint
import android.text.style.LineBackgroundSpan
import android.text.style.MetricAffectingSpan

import de.syreren.custom.ExtendedBulletSpan
import de.syreren.enums.TextAlign

import io.noties.markwon.core.spans.BlockQuoteSpan
import io.noties.markwon.core.spans.OrderedListItemSpan

import kotlin.math.roundToInt

/**
 * Styles a span with a background color and padding.
 */
class PaddingBackgroundColorSpan : LineBackgroundSpan {
	private val backgroundColor: Int
	private val padding: Int
	/**
	 * Reused across drawBackground calls; on entry it still holds the rectangle drawn for the
	 * previous line.
	 */
	private val rect = Rect()
	/**
	 * Stays natural when the constructor receives null.
	 */
	private var textAlign = TextAlign.natural

	constructor(backgroundColor: Int, padding: Int, textAlign: TextAlign?) : super() {
		this.backgroundColor = backgroundColor
		this.padding = padding

		if (textAlign != null) {
			this.textAlign = textAlign
		}
	}

	override fun drawBackground(
		c: Canvas, p: Paint,
		left: Int, right: Int,
		top: Int, baseline: Int, bottom: Int,
		text: CharSequence, start: Int, end: Int,
		lnum: Int
	) {
		// Trailing newlines and spaces are dropped only while end lies before the text's length,
		// so the run that ends the whole text keeps them. A line made only of such characters ends
		// with end == start and draws nothing.
		var end = end
		// Trim trailing linebreaks and spaces
		while (end > 0 && end > start && end < text.length &&
			(text[end - 1] == '\n' || text[end - 1] == ' ')
		) {
			end--
		}
		if (end <= start) {
			return
		}
		val textWidth = getTextSize(p, text, start, end)
		val oldColor = p.color
		val oldLeft = rect.left
		val oldTop = rect.top
		val oldRight = rect.right
		val oldBottom = rect.bottom
		val adjustedTop = top - padding
		val adjustedBottom = bottom + padding
		when (textAlign) {
			// Example for center: left 0, right 200, textWidth 100 and padding 10 give a box from
			// 40 to 160. The rect[...] = bottom form calls Rect.set(left, top, right, bottom).
			TextAlign.center -> rect[(0.5 * (left + right - textWidth) - padding).toInt(), adjustedTop, (0.5 * (left + right + textWidth) + padding).toInt()] = adjustedBottom
			TextAlign.left, TextAlign.natural -> rect[left - padding, adjustedTop, left + textWidth + padding] = adjustedBottom
			TextAlign.right -> rect[right - textWidth - padding, adjustedTop, right + padding] = adjustedBottom
			TextAlign.justified -> rect[left - padding, adjustedTop, right + padding] = adjustedBottom
			else -> {
			}
		}
		p.color = backgroundColor
		// A rectangle identical to the previous line's is simply drawn whole again.
		if (rect.left != oldLeft || rect.top != oldTop || rect.right != oldRight || rect.bottom != oldBottom) {
			// The path is the new box plus the overlap strip, which runs from the new top down to
			// the old bottom between the inner horizontal edges. EVEN_ODD filling leaves that
			// doubly covered strip unpainted.
			if (rect.intersects(oldLeft, oldTop, oldRight, oldBottom)) {
				// Leave out the area overlapping the previous line's background via even-odd filling
				val path = Path()
				path.moveTo(rect.left.toFloat(), rect.top.toFloat())
				path.lineTo(rect.right.toFloat(), rect.top.toFloat())
				path.lineTo(rect.right.toFloat(), rect.bottom.toFloat())
				path.lineTo(rect.left.toFloat(), rect.bottom.toFloat())
				path.close()
				path.moveTo(
					Math.max(oldLeft, rect.left)
						.toFloat(), rect.top.toFloat()
				)
				path.lineTo(
					Math.min(oldRight, rect.right).toFloat(),
					rect.top.toFloat()
				)
				path.lineTo(
					Math.min(oldRight, rect.right).toFloat(),
					oldBottom.toFloat()
				)
				path.lineTo(
					Math.max(oldLeft, rect.left)
						.toFloat(), oldBottom.toFloat()
				)
				path.close()
				path.fillType = Path.FillType.EVEN_ODD
				val oldStyle = p.style
				p.style = Paint.Style.FILL_AND_STROKE
				c.drawPath(path, p)
				p.style = oldStyle
			} else {
				c.drawRect(rect, p)
			}
		} else {
			c.drawRect(rect, p)
		}
		p.color = oldColor
	}

	/**
	 * Returns the width of text from start to end plus the leading margins of quote and list spans
	 * there. Each character is measured with its MetricAffectingSpans applied to a copy of the
	 * paint, since such spans can change glyph size.
	 */
	private fun getTextSize(paint: Paint, text: CharSequence, start: Int, end: Int): Int {
		return if (text is Spanned) {
			val tp = TextPaint(paint)
			val spanned = text
			val blockQuoteSpans = spanned.getSpans(
				start, end,
				BlockQuoteSpan::class.java
			)
			val extendedBulletSpan = spanned.getSpans(
				start, end,
				ExtendedBulletSpan::class.java
			)
			val orderedListSpan = spanned.getSpans(
				start, end,
				OrderedListItemSpan::class.java
			)
			// Margins of every matching span are added together, so nested quotes and list items
			// widen the box by each level.
			var lineMargin = 0
			for (span in blockQuoteSpans) {
				lineMargin += span.getLeadingMargin(false)
			}
			for (span in extendedBulletSpan) {
				lineMargin += span.getLeadingMargin(false)
			}
			for (span in orderedListSpan) {
				lineMargin += span.getLeadingMargin(false)
			}
			val charWidths = ArrayList<Float>()
			for (i in start until end) {
				val characterSpans = spanned.getSpans(
					i, i,
					MetricAffectingSpan::class.java
				)
				val foregroundPaint: TextPaint
				foregroundPaint = if (characterSpans.isEmpty()) {
					tp
				} else {
					val fp = TextPaint(paint)
					for (span in characterSpans) {
						span.updateMeasureState(fp)
					}
					fp
				}
				charWidths.add(foregroundPaint.measureText(text, i, i + 1))
			}
			var textWidth = 0f
			for (width in charWidths) {
				textWidth += width
			}
			// Example: glyphs summing to 99.6 px with a 40 px margin give 100 + 40 = 140.
			textWidth.roundToInt() + lineMargin
		} else {
			// Plain text has no spans, so one measureText call covers the whole run.
			paint.measureText(text, start, end).roundToInt()
		}
	}
}
