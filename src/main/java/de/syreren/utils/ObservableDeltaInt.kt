package de.syreren.utils

import androidx.databinding.ObservableInt

/** ObservableInt that only notifies observers when the value actually changes. */
class ObservableDeltaInt(init: Int = 0) : ObservableInt(init) {
	/**
	 * Identical values passed to set are dropped without notifying observers.
	 */
	private var lastValue = init

	override fun set(value: Int) {
		if (value != lastValue) {
			lastValue = value
			super.set(value)
		}
	}
}
