/*
 * Seven line break modes as lowercase camel-case constants, with no parser.
 */
package de.syreren.enums

enum class LineBreakMode() {
    characterWrap,
    clip,
    marquee,
    truncateEnd,
    truncateMiddle,
    truncateStart,
    wordWrap
}
