/*
 * A single shared ListenerMessage instance that adds no members.
 */
package de.syreren.database

object InformListeners : ListenerMessage()
