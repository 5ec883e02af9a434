/*
 * Opens a map for the event parameter by building a geo: URI and starting an ACTION_VIEW intent;
 * the raw parameter is the default query, replaced by a JSON address or else by a
 * latitude/longitude pair.
 */
package de.syreren.events.actions

import android.content.Intent
import android.net.Uri
import de.syreren.JSON
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext

class RouteAction : BaseAction() {
    companion object {
        fun init() {
            AFEventHandling.registerAction(ActionType.route, RouteAction())
        }
    }
    override suspend fun simplePerform(context: EventContext) {

        // A null parameter ends the action without starting anything.
        val parameter = context.parameter ?: return
        // Default used when neither address nor both coordinates are found: spaces and %20 become
        // +, e.g. "Main St 1" gives geo:0,0?q=Main+St+1.
        var url = "geo:0,0?q=${parameter.replace(" ", "+").replace("%20", "+")}"
        val json = JSON(parameter)
        val address = json.getString("address")
        if (address != null ) {
            url = "geo:0,0?q=${address.replace(" ", "+").replace("%20", "+")}"
        } else {
            val longitude = json.getString("longitude")
            val latitude = json.getString("latitude")
            if (longitude != null && latitude != null) {
                // Decimal commas become points, e.g. latitude 52,5 and longitude 13,4 give
                // geo:0,0?q=52.5,13.4.
                url = "geo:0,0?q=${latitude.replace(",", ".")},${longitude.replace(",", ".")}"
            }
        }
        val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.ctx.startActivity(mapIntent)
    }
}
