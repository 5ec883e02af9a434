/*
 * Wraps an activity so that calling this object returns that activity's default
 * ViewModelProvider.Factory, read again on each call.
 */
package de.syreren

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactory(val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
