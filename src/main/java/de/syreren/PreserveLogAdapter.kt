/*
 * Suppresses all log output unless preserveLog is true, otherwise using the default adapter check.
 */
package de.syreren

import com.orhanobut.logger.AndroidLogAdapter

class PreserveLogAdapter(private val preserveLog: Boolean) : AndroidLogAdapter() {
    override fun isLoggable(priority: Int, tag: String?): Boolean {
        return if (preserveLog) {
            super.isLoggable(priority, tag)
        } else {
            false
        }
    }
}
