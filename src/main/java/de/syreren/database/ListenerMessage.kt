/*
 * Empty sealed base; its subclasses must share this package and module.
 */
package de.syreren.database

sealed class ListenerMessage
