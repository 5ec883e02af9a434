package de.syreren.utils

import androidx.databinding.ObservableFloat

/** ObservableFloat that only notifies observers when the value actually changes. */
class ObservableDeltaFloat(init: Float = 0F) : ObservableFloat(init) {
	/**
	 * Uses != on Float, so NaN never equals itself and always notifies.
	 */
	private var lastValue = init

	override fun set(value: Float) {
		if (value != lastValue) {
			lastValue = value
			super.set(value)
		}
	}
}
