package de.syreren.utils

import androidx.databinding.ObservableDouble

/** ObservableDouble that only notifies observers when the value actually changes. */
class ObservableDeltaDouble(init: Double = 0.0) : ObservableDouble(init) {
	/**
	 * Uses != on Double, so NaN never equals itself and always notifies.
	 */
	private var lastValue = init

	override fun set(value: Double) {
		if (value != lastValue) {
			lastValue = value
			super.set(value)
		}
	}
}
