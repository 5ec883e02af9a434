package de.syreren.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.util.Log
import de.syreren.JSON
import de.syreren.Mos
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

/**
 * Reads NDEF text records from a tag delivered in an intent and passes each decoded text to the
 * application's NFC actions as an "id".
 */
class NFCService: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return

        val tag = intent?.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG) ?: return

        // Get an instance of Ndef for the tag.
        val ndef = Ndef.get(tag) ?: return
        val ndefMessage = ndef.cachedNdefMessage ?: return
        val records = ndefMessage.records
        records.forEach {
            try {
                val payload = it.payload
                // Bit 7 of the status byte selects the encoding, 0 meaning UTF-8 and 1 meaning
                // UTF-16.
                val textEncoding = if ((payload[0].toInt() and 0x80).toByte() == 0.toByte())
                    "UTF-8"
                else
                    "UTF-16"
                // The language code length is taken from the status byte under mask 0x3F, so the
                // text starts after the status byte plus that many bytes.
                val languageCodeLength = (payload[0].toInt() and 0x3F).toByte()
                // An empty payload or a length past its end throws, and is caught below.
                val result = String(
                    payload,
                    languageCodeLength + 1,
                    payload.size - languageCodeLength.toInt() - 1,
                    Charset.forName(textEncoding)
                )

                (context.applicationContext as Mos).executeNFCActions(context, JSON(mapOf("id" to result)))

            } catch (e: UnsupportedEncodingException) {
                Log.e("NFC - Receiver", "Unsupported Encoding", e)
            } catch (e: IndexOutOfBoundsException) {
                Log.e("NFC - Receiver", "Malformed text record", e)
            }
        }
    }
}
