/*
 * Prefixes the string form of any key with k:, so null gives k:null.
 */
package de.syreren

internal object RecursiveHashKeyPrefix : (Any?) -> CharSequence {
    override fun invoke(key: Any?) = "k:$key"
}
