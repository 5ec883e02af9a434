/*
 * Formats one byte as two lowercase hex digits, e.g. 10 becomes 0a.
 */
package de.syreren.net

private object HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(b: Byte) = "%02x".format(b)
}
