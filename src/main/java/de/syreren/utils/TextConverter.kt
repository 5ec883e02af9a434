/*
 * Turns raw text into display text in one of three modes fixed at construction: markdown via
 * Markwon, HTML via the platform Html parser after a regex cleanup, or plain text. Both rich modes
 * replace every URLSpan with an ExtendedClickableSpan. For HTML, cleanup renames li to a private
 * mos_li tag, and a tag handler records the item ranges, which then receive bullet spans.
 */
package de.syreren.utils

import android.content.Context
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.URLSpan
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.custom.ExtendedBulletSpan
import de.syreren.custom.ExtendedClickableSpan
import de.syreren.views.layer.LayerView
import io.noties.markwon.Markwon
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.html.HtmlPlugin
import java.lang.ref.WeakReference

/**
 * Handles parsing of text views
 */
class TextConverter(context: Context, markdown: Boolean, private val html: Boolean,
                    private val hasBackground: Boolean, private val activity: WeakReference<MosActivity>,
                    private val mosView: MosView, private val layerView: LayerView, private val supportAfLinks: Boolean) {

    companion object {
        private val openingRegex: Regex
        private val closingRegex: Regex
        private val imageRegex = Regex("<img[^>]*>(</img>)?")
        private val styleRegex = Regex("<([^<>]*?)style=\"[^\"]*?\"([^<>]*?)>")

        init {
            val tags = listOf("mos_li", "h1", "h2", "h3", "h4", "h5", "h6", "strong", "b", "em", "i", "ul", "ol", "a", "p", "div", "span", "br",
                    "strike", "sub", "sup", "blockquote", "cite", "pre", "u")
            val pattern = tags.joinToString("|") { "($it)" }
            // The lookahead only checks that the tag text starts with a listed name, so <h2
            // class="x"> survives while <table> is removed.
            openingRegex = Regex("<(?!$pattern)[^/>]*>")
            closingRegex = Regex("</(?!$pattern)[^/>]*>")
        }

        /**
         * Preparses Html-strings to match current support by html parser quality
         */
        fun cleanHtml(html: String): String {
            // Order matters here: <img> starts with the listed name i and would survive the
            // generic pass, and <li> is unlisted and would be stripped unless it is renamed to
            // mos_li first.
            var result = html
            // remove image tags
            // TODO parse image tag
            result = imageRegex.replace(result, "")
            // li is replaced by a custom tag handled in convertText
            // TODO own method in html parser to handle this span
            result = result.replace("<li>", "<mos_li>")
                    .replace("</li>", "</mos_li>")
            // remove all unsupported tags
            result = openingRegex.replace(result, "")
            result = closingRegex.replace(result, "")
            // strip style-attributes from the remaining tags
            result = result.replace(styleRegex) {
                // For <span style="a" class="x"> the groups are "span " and " class="x"", which
                // are joined with a space; one style attribute is removed per tag.
                val groups = it.groupValues
                "<" + groups.drop(1).joinToString(" ") + ">"
            }
            return result
        }
    }

    /**
     * Built only in markdown mode; while it is non-null, convertText returns the Markwon result
     * and never reaches its own HTML branch.
     */
    private val parser: Markwon? = if (markdown) {
        Markwon.builder(context).apply {
            usePlugin(StrikethroughPlugin.create())
            if (html) {
                usePlugin(HtmlPlugin.create())
            }
        }.build()
    } else null

    /**
     * Interprets [text] based on the properties of this class.
     */
    fun convertText(text: String): CharSequence {
        parser?.let {
            val parsedText = it.toMarkdown(text)
            if (parsedText is Spannable) {
                convertSpans(parsedText)
            }
            return parsedText
        }

        if (html) {
            var startOpenTag = -1
            val margins = mutableListOf<Pair<Int, Int>>()
            val textHtml = cleanHtml(text)
            // The handler runs during parsing, so output.length at an opening or closing mos_li is
            // that item's start or end offset. startOpenTag holds one value: a nested opening
            // replaces the outer start, and a closing tag without a recorded start adds nothing.
            val spanned = SpannableString(Html.fromHtml(textHtml, Html.FROM_HTML_MODE_LEGACY, null) { opening, tag, output, _ ->
                if (tag == "mos_li") {
                    startOpenTag = if (opening) {
                        // beginning of a line - checking for preceding line break
                        if (output.isNotEmpty() && output.last() != '\n') {
                            // Puts each item on its own line; no newline is added at the very
                            // start of the text.
                            output.append("\n")
                        }
                        output.length
                    } else {
                        // closing tag - save the range of this item
                        if (startOpenTag >= 0) {
                            margins.add(startOpenTag to output.length)
                        }
                        -1
                    }
                }
            })
            margins.forEach {
                spanned.setSpan(ExtendedBulletSpan(), it.first, it.second, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            convertSpans(spanned)
            return spanned
        }

        return if (hasBackground) {
            SpannableString(text)
        } else {
            text
        }
    }

    /**
     * Replaces spannables in [text] with own implementations.
     */
    private fun convertSpans(text: Spannable) {
        // getSpans returns an array, so adding and removing spans inside the loop is fine; each
        // replacement copies the original's range and flags.
        val urls = text.getSpans(0, text.length, URLSpan::class.java)
        urls.forEach {
            val span = ExtendedClickableSpan(activity.get(), mosView, layerView, it, supportAfLinks)
            val start = text.getSpanStart(it)
            val end = text.getSpanEnd(it)
            val flags = text.getSpanFlags(it)
            text.setSpan(span, start, end, flags)
            text.removeSpan(it)
        }
    }

}
