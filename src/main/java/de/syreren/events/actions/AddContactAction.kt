/*
 * Builds a contact-insert intent from the context's JSON parameter: the name, company and job
 * title, up to two emails and two phones, and a postal address that is either given whole or
 * assembled from parts. When an image URL is present, the media manager fetches the image and the
 * intent is started from that callback with the photo attached. Otherwise the intent is started at
 * once. The init function registers the action under ActionType.addContact.
 */
package de.syreren.events.actions

import android.content.ContentValues
import android.content.Intent
import android.provider.ContactsContract
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.net.MediaManager
import de.syreren.net.NetworkOptions
import de.syreren.utils.context.EventContext

class AddContactAction : BaseAction() {
    override suspend fun simplePerform(context: EventContext) {
        val parameter = context.parameter
        val data = JSON(parameter)
        val givenName = data.getString("givenName") ?: ""
        val familyName = data.getString("familyName") ?: ""
        val email = data.getString("email")
        val emailWork = data.getString("emailWork")
        val phone = data.getString("phone")
        val phoneWork = data.getString("phoneWork")
        val postal = data.getString("postal")
        var country = data.getString("country")
        var zip = data.getString("zip")
        var city = data.getString("city")
        var street = data.getString("street")
        val company = data.getString("company") ?: ""
        val jobTitle = data.getString("jobTitle") ?: ""
        val imageUrl = data.getString("imageUrl")

        val contactIntent = Intent(ContactsContract.Intents.Insert.ACTION)
        contactIntent.type = ContactsContract.RawContacts.CONTENT_TYPE
        // Given and family names are always joined with a space, so a contact with only the family
        // name "Doe" is named " Doe".
        contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, "$givenName $familyName")
        contactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, company)
        contactIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, jobTitle)
        // The home email takes the primary slot. A work-only email moves into the primary slot
        // with the work type, so the secondary slot is filled only when both emails exist.
        if (email != null) {
            contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, email)
            contactIntent.putExtra(
                ContactsContract.Intents.Insert.EMAIL_TYPE,
                ContactsContract.CommonDataKinds.Email.TYPE_HOME
            )
            if (emailWork != null) {
                contactIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, emailWork)
                contactIntent.putExtra(
                    ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE,
                    ContactsContract.CommonDataKinds.Email.TYPE_WORK
                )
            }
        } else if (emailWork != null) {
            contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailWork)
            contactIntent.putExtra(
                ContactsContract.Intents.Insert.EMAIL_TYPE,
                ContactsContract.CommonDataKinds.Email.TYPE_WORK
            )
        }
        // Phones follow the same scheme as emails: the main phone is primary, and the work phone
        // is secondary or, if it is alone, takes the primary slot with the work type.
        if (phone != null) {
            contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phone)
            contactIntent.putExtra(
                ContactsContract.Intents.Insert.PHONE_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_MAIN
            )
            if (phoneWork != null) {
                contactIntent.putExtra(
                    ContactsContract.Intents.Insert.SECONDARY_PHONE, phoneWork
                )
                contactIntent.putExtra(
                    ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_WORK
                )
            }
        } else if (phoneWork != null) {
            contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneWork)
            contactIntent.putExtra(
                ContactsContract.Intents.Insert.PHONE_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK
            )
        }
        run {
            // The whole postal string is used only when every part is absent. If any part is
            // present, "postal" is ignored.
            if (street == null && zip == null && city == null && country == null) {
                if (postal != null) contactIntent.putExtra(
                    ContactsContract.Intents.Insert.POSTAL,
                    postal
                )
            } else {
                // Join the address parts into "street, zip city, country"
                if (zip != null && city != null) {
                    zip += " $city"
                } else if (city != null) {
                    zip = city
                }
                // Missing parts drop out together with their separators. For example, zip "12345",
                // city "Berlin" and country "DE" give "12345 Berlin, DE", and city and country
                // alone give "Berlin, DE".
                if (country != null && zip != null) {
                    zip += ", $country"
                } else if (country != null) {
                    zip = country
                }
                // The street is prefixed to the rest, so "Main St 1" becomes "Main St 1, 12345
                // Berlin, DE". If no street is given, the rest becomes the whole address.
                if (street != null && zip != null) {
                    street += ", $zip"
                } else if (zip != null) {
                    street = zip
                }
                contactIntent.putExtra(
                    ContactsContract.Intents.Insert.POSTAL,
                    if (street != null) street else ""
                )
            }
        }

        // An empty image URL is treated the same as a missing one, and the intent is started
        // directly.
        if (imageUrl != null && imageUrl.isNotEmpty()) {
            (context.ctx.applicationContext as? Mos)?.backendService?.mediaManager?.getMedia(
                NetworkOptions(imageUrl),
                object : MediaManager.MediaCallback() {
                    // Download progress is not shown anywhere.
                    override suspend fun progress(progress: Float) {

                    }

                    // The downloaded bytes are attached as one Data row of the Photo MIME type. A
                    // null media array is stored as a null photo value.
                    override suspend fun gotMedia(media: ByteArray?, url: String?) {
                        val cvs = ArrayList<ContentValues>()
                        val cv = ContentValues()
                        cv.put(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                        )
                        cv.put(ContactsContract.CommonDataKinds.Photo.PHOTO, media)
                        cvs.add(cv)
                        contactIntent.putParcelableArrayListExtra(
                            ContactsContract.Intents.Insert.DATA,
                            cvs
                        )

                        // The activity starts here, inside the callback, so that the intent
                        // already carries the photo row when the contact editor opens.
                        context.ctx.startActivity(contactIntent)
                    }
                },
                false
            )
        } else {
            // This path has no image, so the intent carries only the extras set above.
            context.ctx.startActivity(contactIntent)
        }
    }

    companion object {
        /**
         * Registers a new instance with AFEventHandling under ActionType.addContact.
         */
        fun init() {
            AFEventHandling.registerAction(ActionType.addContact, AddContactAction())
        }
    }
}
