package de.syreren.utils

import androidx.databinding.ObservableField

/** ObservableField that only notifies observers when the value actually changes. */
class ObservableDeltaField<T>(init: T? = null) : ObservableField<T>(init) {
	/**
	 * Compared with equals, so a new but equal object triggers no notification.
	 */
	private var lastValue: T? = init

	override fun set(value: T?) {
		if (value != lastValue) {
			lastValue = value
			super.set(value)
		}
	}
}
