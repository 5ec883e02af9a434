package de.syreren

/**
 * Interface that marks the Application class as being able to determine the device's memory status.
 *
 * @property lowMemory Indicates whether the device currently is low on memory.
 */
interface LowMemoryApplication {
    /**
     * True while the device is low on memory.
     */
    val lowMemory: Boolean
}
