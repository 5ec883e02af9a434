/*
 * A callback that takes a Float and a Boolean, ignores both and does nothing.
 */
package de.syreren.views

private val youTubeExitFullScreenCallback = { _: Float, _: Boolean -> }
