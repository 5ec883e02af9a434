/*
 * Maps a String key to the same key prefixed with k:.
 */
package de.syreren

internal object HashKeyPrefix : (String) -> CharSequence {
    override fun invoke(key: String) = "k:$key"
}
