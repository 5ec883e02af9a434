package de.syreren.utils

import androidx.databinding.ObservableBoolean

/** ObservableBoolean that only notifies observers when the value actually changes. */
class ObservableDeltaBoolean(init: Boolean = false) : ObservableBoolean(init) {
	/**
	 * Tracked separately so only real changes reach super.set and fire notifications.
	 */
	private var lastValue = init

	override fun set(value: Boolean) {
		if (value != lastValue) {
			lastValue = value
			super.set(value)
		}
	}
}
