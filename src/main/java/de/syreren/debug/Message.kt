/*
 * Holds one log entry: a type code, a preformatted timestamp and text.
 */
package de.syreren.debug

data class Message(val type: Int, val timeStamp: String, val message: String)
