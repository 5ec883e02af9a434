/*
 * Enumerates three beacon modes as lowercase constants, with no parsing helper.
 */
package de.syreren.enums

enum class BeaconMode {
    always,
    onDemand,
    withPermission
}
