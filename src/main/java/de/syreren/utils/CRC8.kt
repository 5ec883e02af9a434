/*
 * Computes an 8-bit CRC over a byte array from a zero register, most significant bit first.
 */
package de.syreren.utils

import java.io.ByteArrayInputStream
import java.io.InputStream

object CRC8 {
    private const val INITIAL_REGISTER_VALUE: Byte = 0x00
    fun simpleCRC(buffer: ByteArray): Byte {
        return simpleCRC(buffer, INITIAL_REGISTER_VALUE)
    }

    @Suppress("SameParameterValue")
    private fun simpleCRC(buffer: ByteArray, register: Byte): Byte {
        return simpleCRC(ByteArrayInputStream(buffer), register)
    }

    /**
     * Higher bits left in the Int register never reach bit 7, so toByte keeps the correct low
     * byte; e.g. {0x01} shifts to 0x80, then 0x100 xor 0x97 gives 0x97, and an empty buffer
     * returns 0.
     */
    private fun simpleCRC(s: InputStream, reg: Byte): Byte {
        var register = reg.toInt()
        var b = s.read()
        while (b != -1) {
            b = b and 0xFF
            register = register xor b
            for (i in 0..7) {
                if (register and 0x80 != 0) {
                    register = register shl 1 xor 0x97
                } else register = register shl 1
            }
            b = s.read()
        }
        return register.toByte()
    }
}
