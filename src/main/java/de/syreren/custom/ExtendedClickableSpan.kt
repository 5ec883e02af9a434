/*
 * Routes taps on a link span inside text. Web addresses are wrapped into an openBrowser action and
 * dispatched on the application's event scope, and database listeners are informed of it. Any
 * other link text goes to the link handler, but only when the span was built with supportAfLinks
 * set to true.
 */
package de.syreren.custom

import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.enums.ActionType
import de.syreren.events.AFEventHandling
import de.syreren.utils.context.EventContext
import de.syreren.views.layer.LayerView
import de.syreren.views.layer.TextLayerView
import kotlinx.coroutines.launch

class ExtendedClickableSpan(
    private val activity: MosActivity?,
    private val mosView: MosView,
    private val layerView: LayerView,
    val url: URLSpan,
    private val supportAfLinks: Boolean
) : ClickableSpan() {
    override fun onClick(view: View) {
        if (url.url.startsWith("https://") || url.url.startsWith("http://")) {
            // open link extern
            val openExtern = (layerView as? TextLayerView)?.openLinksExternally ?: false
            // Without an explicit alert setting, the alert follows the external setting. A layer
            // that is not a TextLayerView gives false for both.
            val showAlert = (layerView as? TextLayerView)?.openLinksAlert ?: openExtern
            JSON(
                mapOf(
                    "url" to url.url,
                    "external" to openExtern,
                    "showAlert" to showAlert
                )
            ).let {
                (activity?.application as? Mos)?.eventsScope?.launch {
                    // Runs only when the activity is non-null and its application is a Mos;
                    // otherwise the tap is dropped without any log.
                    EventContext(
                        action = ActionType.openBrowser,
                        parameter = it.toJSONString(),
                        dynamicParams = null,
                        dynamicParamsLeadingDelimiter = null,
                        dynamicParamsTrailingDelimiter = null,
                        ctx = activity!!,
                        lifecycleOwner = activity,
                        mosView = mosView,
                        layerView = layerView,
                        mosViewInstance = activity.getMosViewInstance()
                    ).let { eventContext ->
                        AFEventHandling.handleAction(eventContext)
                        // Uses the same context object, so listeners see exactly the action that
                        // was just handled.
                        AFEventHandling.informDatabaseListeners(eventContext)
                    }
                }
            }
        } else {
            // Handle AF link
            if (supportAfLinks) {
                AFEventHandling.handleLink(activity, activity, mosView, url.url)
            }
        }
    }
}
