/*
 * Decodes a JWT given under jwt in the parameter JSON and hands its payload to success as JSON.
 * init registers the action under decodeJWT.
 */
package de.syreren.events.actions

import android.util.Base64
import com.auth0.jwt.JWT
import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import java.util.Date

class DecodeJWTAction : BaseAction() {

    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.decodeJWT, DecodeJWTAction())
        }
    }

    override suspend fun perform(context: EventContext): Boolean {
        val parameter = JSON(context.parameter)
        // A missing jwt key ends the action with true and calls neither success nor error.
        val jwt = parameter.getString("jwt") ?: return true
        val checkDate = parameter.getBoolean("checkDate") ?: false
        try {
            val decodedJWT = JWT.decode(jwt)

            // The expiry check runs only when checkDate is true; a token without an exp claim has
            // a null expiresAt and passes it.
            if (checkDate && decodedJWT.expiresAt?.before(Date()) == true) {
                return error(context, null)
            }

            // The payload is base64url; it is decoded URL-safe into the JSON handed to success.
            val body = JSON(String(Base64.decode(decodedJWT.payload, Base64.URL_SAFE)))

            return success(context, body)
        } catch (e: Exception) {
            // Any exception while decoding, such as a malformed token, ends as error with no body.
            return error(context, null)
        }
    }

}
