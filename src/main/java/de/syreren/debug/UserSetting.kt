package de.syreren.debug

/**
 * One entry of the user settings preferences file, its value as text.
 */
data class UserSetting(val name: String, val value: String)
