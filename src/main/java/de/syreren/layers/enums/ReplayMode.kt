package de.syreren.layers.enums

/**
 * Replay modes
 */
enum class ReplayMode {
    /**
     * Entries are lowercase; valueOf is case-sensitive and fails on other casings.
     */
    none,       // No replay
    offer,
    auto        // Auto replay
}
