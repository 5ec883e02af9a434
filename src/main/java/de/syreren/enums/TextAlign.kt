/*
 * Five text alignments in lowercase, with no parsing helper attached.
 */
package de.syreren.enums

enum class TextAlign {
    center,
    left,
    right,
    justified,
    natural
}
