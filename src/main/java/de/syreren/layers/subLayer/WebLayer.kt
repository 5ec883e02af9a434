/*
 * Holds web layer settings on top of the base Layer fields and reads them from a JSON object.
 * These are two type codes, URL parts, texts, allowed, blocked and trusted URL lists, and a
 * loading overlay flag. merge works on a copy and takes another layer's value only when it counts
 * as set: non-null for the texts and the flag, 0 or more for the type codes, and non-empty for the
 * lists.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.layers.Layer
import de.syreren.layers.enums.WebLayerType
import de.syreren.layers.enums.WebNavigationType

class WebLayer: Layer {

    /**
     * -1 means unset, and merge only takes another layer's code when it is 0 or greater.
     */
    var webLayerType: Int = -1
    var navigationType :Int = -1
    var baseUrl: String? = null
    var urlSuffix: String? = null
    var urlParameter: String? = null
    var noViewerText: String? = null
    var shownExternallyText: String? = null
    var allowedUrls: List<String>? = null
    var blockedUrls: List<String>? = null
    var trustedUrls: List<String>? = null
    var loadingOverlay: Boolean? = null

    // constructor / init
    private constructor(): super()

    constructor(jsonObject: JSON) : super(jsonObject) {
        webLayerType = WebLayerType.parseValue(jsonObject.getString("webLayerType"))
        baseUrl = jsonObject.getString("baseUrl")
        urlSuffix = jsonObject.getString("urlSuffix")
        urlParameter = jsonObject.getString("urlParameter")
        noViewerText = jsonObject.getString("noViewerText")
        shownExternallyText = jsonObject.getString("shownExternallyText")
        navigationType = WebNavigationType.parseValue(jsonObject.getString("navigationType"))
        allowedUrls = jsonObject.getListString("allowedUrls")
        blockedUrls = jsonObject.getListString("blockedUrls")
        trustedUrls = jsonObject.getListString("trustedUrls")
        loadingOverlay = jsonObject.getBoolean("loadingOverlay")
    }

    /**
     * The URL lists are assigned by reference, so the copy and this layer share the same list
     * objects.
     */
    override fun copy(): WebLayer {
        val newWL = WebLayer()
        super.copy(newWL)
        newWL.webLayerType = webLayerType
        newWL.baseUrl = baseUrl
        newWL.urlSuffix = urlSuffix
        newWL.urlParameter = urlParameter
        newWL.noViewerText = noViewerText
        newWL.shownExternallyText = shownExternallyText
        newWL.navigationType = navigationType
        newWL.allowedUrls = allowedUrls
        newWL.blockedUrls = blockedUrls
        newWL.trustedUrls = trustedUrls
        newWL.loadingOverlay = loadingOverlay
        return newWL
    }

    /**
     * Example: this layer has allowedUrls ["a"] and navigationType 2, and other has an empty
     * allowedUrls and navigationType -1, so the result keeps ["a"] and 2. An empty list or -1 in
     * other can never clear a value.
     */
    override fun merge(other: Layer): WebLayer {
        val copiedObject = copy()
        super.merge(copiedObject, other)

        if (other is WebLayer) {
            if (other.webLayerType >= 0) copiedObject.webLayerType = other.webLayerType
            other.baseUrl?.let { copiedObject.baseUrl = it }
            other.urlSuffix?.let { copiedObject.urlSuffix = it }
            other.urlParameter?.let { copiedObject.urlParameter = it }
            other.noViewerText?.let { copiedObject.noViewerText = it }
            other.shownExternallyText?.let { copiedObject.shownExternallyText = it }
            if (other.navigationType >= 0) copiedObject.navigationType = other.navigationType
            // The merged layer receives other's list object itself, not a copy of it.
            if (!other.allowedUrls.isNullOrEmpty()) copiedObject.allowedUrls = other.allowedUrls
            if (!other.blockedUrls.isNullOrEmpty()) copiedObject.blockedUrls = other.blockedUrls
            if (!other.trustedUrls.isNullOrEmpty()) copiedObject.trustedUrls = other.trustedUrls
            other.loadingOverlay?.let { copiedObject.loadingOverlay = it }
        }
        return copiedObject
    }
}
