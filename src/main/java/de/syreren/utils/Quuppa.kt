/*
 * Starts and stops a Bluetooth LE advertisement that carries a Quuppa DF packet built from this
 * device's id. startDFPacketAdv turns the id into a 6-byte address and packs it with mode and
 * power bits and a CRC into a payload. It then hands the payload to the system advertiser together
 * with one shared callback. The dfPacketAdvRunning flag guards against double starts: it is set
 * once the start call is issued, cleared when the callback reports a start failure, and cleared by
 * stopDFPacketAdv. Each outcome of a start is reported as a Status value.
 */
package de.syreren.utils

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.util.Log
import android.view.View

import de.syreren.Mos
import de.syreren.R

class Quuppa {
    private var view: View? = null
    private var bluetoothLeAdvertiser: BluetoothLeAdvertiser? = null
    /**
     * These names are indexed by the Android advertise mode constants 0 to 2 and are used only for
     * logging in the callback.
     */
    private val advModes = arrayOf(
        "ADVERTISE_MODE_LOW_POWER",
        "ADVERTISE_MODE_BALANCED",
        "ADVERTISE_MODE_LOW_LATENCY"
    )
    /**
     * These names are indexed by the Android TX power constants 0 to 3 and are used only for
     * logging.
     */
    private val advTxPowers = arrayOf(
        "ADVERTISE_TX_POWER_ULTRA_LOW",
        "ADVERTISE_TX_POWER_LOW",
        "ADVERTISE_TX_POWER_MEDIUM",
        "ADVERTISE_TX_POWER_HIGH"
    )

    private var dfPacketAdvRunning = false

    /**
     * Started means the start call was issued, and Running means the flag was already set.
     * BluetoothError means there is no adapter or it is off, and NoAddressPack means the payload
     * could not be built. Unsupported means there is no advertiser or an exception occurred.
     */
    enum class Status { Started, Running, BluetoothError, NoAddressPack, Unsupported }

    inner class TagID {
        var id: String = ""
        var isDeviceMac: Boolean = false
    }

    private var context: Context? = null
    /**
     * Builds the 24-byte payload, or returns null when the id cannot be parsed as an address.
     */
    private fun createBytesWithQuuppaDFPacket(tagID: TagID, mode: Int, txPower: Int): ByteArray? {
        // The high nibble marks whether the id is the device MAC, and the low bits OR in power
        // (bits 2-3) and mode (bits 0-1). For example, a MAC id with high power and balanced mode
        // gives 0x20 | 0x0C | 0x01 = 0x2D. Values outside the listed constants add no bits.
        var manufacturerID =
            if (tagID.isDeviceMac) 0x20.toByte() else 0x10.toByte()
        when (txPower) {
            AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW -> manufacturerID = (manufacturerID.toInt() or 0x00).toByte() //ultra low
            AdvertiseSettings.ADVERTISE_TX_POWER_LOW -> manufacturerID = (manufacturerID.toInt() or 0x04).toByte() //low
            AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM -> manufacturerID = (manufacturerID.toInt() or 0x08).toByte() // medium
            AdvertiseSettings.ADVERTISE_TX_POWER_HIGH -> manufacturerID = (manufacturerID.toInt() or 0x0C).toByte() // high
        }
        when (mode) {
            AdvertiseSettings.ADVERTISE_MODE_LOW_POWER -> manufacturerID = (manufacturerID.toInt() or 0x00).toByte()
            AdvertiseSettings.ADVERTISE_MODE_BALANCED -> manufacturerID = (manufacturerID.toInt() or 0x01).toByte()
            AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY -> manufacturerID = (manufacturerID.toInt() or 0x02).toByte()
        }

        // Indices 3 to 8 and index 9 are overwritten below with the address and its CRC; the other
        // bytes are sent as listed.
        val bytes = byteArrayOf(
            0x01,
            0x21, // 0x21 = 33
            manufacturerID,
            0x01,
            0x02,
            0x03,
            0x04,
            0x05,
            0x06,  // Address
            0xb4.toByte(),  // CRC
            0x67,
            0xf7.toByte(),
            0xdb.toByte(),
            0x34,
            0xc4.toByte(),
            0x03,
            0x8e.toByte(),
            0x5c,
            0x0b,
            0xaa.toByte(),
            0x97.toByte(),
            0x30,
            0x56,
            0xe6.toByte()
        )

        try {
            val address =
                createQuuppaAddress(tagID.id)
            System.arraycopy(address, 0, bytes, 3, 6)
            // The CRC covers indices 1 through 8, because the end of copyOfRange is exclusive.
            bytes[9] = CRC8.simpleCRC(bytes.copyOfRange(1, 9))
        } catch (e: Exception) {
            return null
        }
        return bytes
    }

    /**
     * Reads the first 12 characters as six hex pairs, so "a1b2c3d4e5f6" gives a1 b2 c3 d4 e5 f6.
     * Shorter strings or non-hex digits throw, extra characters are ignored, and pairs above 7f
     * wrap to negative bytes.
     */
    private fun createQuuppaAddress(tagID: String): ByteArray {
        val address: ByteArray = ByteArray(6)
        address[0] = tagID.substring(0, 2).toInt(16).toByte()
        address[1] = tagID.substring(2, 4).toInt(16).toByte()
        address[2] = tagID.substring(4, 6).toInt(16).toByte()
        address[3] = tagID.substring(6, 8).toInt(16).toByte()
        address[4] = tagID.substring(8, 10).toInt(16).toByte()
        address[5] = tagID.substring(10, 12).toInt(16).toByte()
        return address
    }

    //FIXME: How to invoke, when no activity is done yet?
    fun getTagId(context: Context): TagID {
        val tagID = TagID()
        // Falls back to "unknown" when the context is not an Activity whose application is Mos, or
        // when the id is null.
        try {
            tagID.id = ((context as? Activity)?.application as? Mos)?.systemHelper?.id ?: "unknown"
        } catch (e: Exception) {
            tagID.id = "unknown"
        }
        return tagID
    }

    /**
     * Re-encodes a hex id in base 62 with the digits 0-9, a-z and A-Z, least significant digit
     * first. Non-hex input, or a value too large for a Long, comes back unchanged. For example,
     * "3e" (62) gives "01".
     */
    fun convertId(id: String): String {
        var l = id.toLongOrNull(16)
        if (l == null) {
            return id
        }

        var out: String = ""
        while (l!! > 0) {
            var v = l % 62
            l /= 62
            if (v < 10) {
                out += v
            } else if (v < 36) {
                out += 'a' + (v - 10).toInt()
            } else {
                out += 'A' + (v - 36).toInt()
            }
        }
        return out
    }


    /**
     * Stores view so the error messages in startAdvertising can be shown. Returns Running without
     * rebuilding the payload when the flag is already set.
     */
    fun startDFPacketAdv(context: Context, view: View, mode: Int, tx: Int): Status {
        this.view = view
        if (!dfPacketAdvRunning) {
            // Quuppa protocol
            val quuppaBytes = createBytesWithQuuppaDFPacket(getTagId(context), mode, tx)
            if (quuppaBytes == null) {
                Log.e("Quuppa", "Couldn't create address packet")
                return Status.NoAddressPack
            }
            return startAdvertising(
                context,
                mode,
                tx,
                quuppaBytes,
                this.dfPacketAdvCallback
            )
        }
        return Status.Running
    }

    /**
     * Does nothing unless a start was issued, and stops through the same callback object that the
     * start used.
     */
    fun stopDFPacketAdv() {
        if (dfPacketAdvRunning) {
            stopAdvertising(this.dfPacketAdvCallback)
            dfPacketAdvRunning = false
        }
    }

    private fun startAdvertising(
        context: Context,
        mode: Int, txPower: Int,
        bytes: ByteArray,
        callback: AdvertiseCallback
    ): Status {
        // Kept for the callback, which reads the tag id through this context.
        this.context = context
        val activity = (context as Activity)
        try {
            val bluetoothManager =
                activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
            val bluetoothAdapter =
                bluetoothManager?.adapter
            // A missing or disabled adapter shows a message when a view was given and returns
            // BluetoothError without touching the advertiser.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
                Log.d("AdvCallback", "Start Bluetooth failed. Maybe turn it on?")
                if (view != null && context is Activity &&
                    context.getApplication() is Mos
                ) {
                    (context.getApplication() as Mos).showMessage(
                        activity,
                        "Tracking",
                        activity.getString(R.string.bluetoothOff),
                        null,
                        true,
                        false
                    )
                }
                return Status.BluetoothError
            }
            // Mode and power are the same Android constants that were encoded into the
            // manufacturer byte.
            val settings = AdvertiseSettings.Builder()
                .setAdvertiseMode(mode)
                .setTxPowerLevel(txPower)
                .setConnectable(true)
                .build()
            val data = AdvertiseData.Builder()
                .setIncludeTxPowerLevel(false)
                .addManufacturerData(0xC7, bytes)
                .build()
            bluetoothLeAdvertiser = bluetoothAdapter.bluetoothLeAdvertiser
            if (bluetoothLeAdvertiser != null) {
                // When the device has no advertiser the call is skipped and Unsupported is
                // returned.
                bluetoothLeAdvertiser!!.startAdvertising(settings, data, callback)
            } else {
                return Status.Unsupported
            }
            // Set before the callback reports the result; a later start failure clears the flag
            // again.
            dfPacketAdvRunning = true
        } catch (e: Exception) {
            Log.d("AdvCallback", "Start Bluetooth failed. " + e.message)
            if (view != null && context is Activity &&
                context.getApplication() is Mos
            ) {
                (context.getApplication() as Mos).showMessage(
                    activity,
                    "Tracking",
                    activity.getString(R.string.bluetoothAdvertisingError),
                    null,
                    true,
                    false
                )
            }
            return Status.Unsupported
        }
        return Status.Started
    }

    /**
     * Returns early when no advertiser was ever obtained.
     */
    private fun stopAdvertising(callback: AdvertiseCallback) {
        if (bluetoothLeAdvertiser == null) {
            return
        }
        bluetoothLeAdvertiser!!.stopAdvertising(callback)
    }

    /**
     * Start and stop share this object, because the system matches a stop request to the callback
     * that was used at start.
     */
    private val dfPacketAdvCallback: AdvertiseCallback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
            // The effective mode and power index the name arrays in their constant order. context
            // has already been set by startAdvertising before this can run.
            Log.d(
                "AdvCallback",
                "DF Broadcast started with tagID: ${getTagId(context!!).id}, " +
                        "${advModes[settingsInEffect.mode]}, ${advTxPowers[settingsInEffect.txPowerLevel]}"
            )
        }

        override fun onStartFailure(errorCode: Int) {
            Log.e("AdvCallback", "Start broadcast failed error code: $errorCode")
            // Clearing the flag lets the next startDFPacketAdv try again instead of returning
            // Running.
            dfPacketAdvRunning = false
        }
    }
}
