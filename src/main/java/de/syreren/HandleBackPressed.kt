package de.syreren

// Runs the superclass implementation of onBackPressed for the activity
inline fun Any.handleBackPressed(superOnBackPressed: () -> Unit) {
    // Only the passed superclass action runs; nothing else happens on back press.
    superOnBackPressed()
}
