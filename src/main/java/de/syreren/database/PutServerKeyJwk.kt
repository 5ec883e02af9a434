/*
 * Stores each jwk under its fingerprint; nulls throw NullPointerException, duplicates overwrite.
 */
package de.syreren.database

private class PutServerKeyJwk(private val serverKeyJwksMap: MutableMap<String, Any>) : (String?, Any?) -> Unit {
    override fun invoke(fingerprint: String?, jwk: Any?) {
        serverKeyJwksMap[fingerprint!!] = jwk!!
    }
}
