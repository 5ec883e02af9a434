/*
 * Models one routing map layer as a set of nullable settings on top of the base Layer fields,
 * where null means the value was not supplied. The JSON constructor fills each property from a key
 * of the same name, except the three line properties, which come from a nested object. copy builds
 * a fresh instance through the no-arg constructor and lets the base class fill its part before
 * assigning the own fields. merge starts from such a copy and lays every non-null value of another
 * RoutingLayer over it. equals and hashCode compare by value and walk the same field list, so they
 * stay consistent.
 */
package de.syreren.layers.subLayer

import de.syreren.JSON
import de.syreren.enums.ScaleType
import de.syreren.enums.getScaleType
import de.syreren.layers.Layer

/**
 * Overrides copy and merge with RoutingLayer as the return type, so callers keep the concrete type
 * without a cast.
 */
class RoutingLayer : Layer {

    /**
     * Every property is nullable and starts as null, and the no-arg constructor leaves them all
     * that way; merge treats null as "keep the existing value".
     */
    var backgroundType: String? = null
    var image: String? = null
    var position: String? = null
    var lineColor: String? = null
    var lineWidth: String? = null
    var lineType: String? = null
    var positionPointColor: String? = null
    /**
     * initialZoom is the only Int property; it is read with getInteger and enters hashCode as its
     * own value instead of through a hashCode() call.
     */
    var initialZoom: Int? = null
    var positionPointRadius: String? = null
    var targetPointRadius: String? = null
    var viewArcRadius: Double? = null
    var viewArcColor: String? = null
    var onRetry: String? = null
    var onBluetoothError: String? = null
    var onServerError: String? = null
    var onPositioningError: String? = null
    var encirclingColor: String? = null
    var encirclingFillColor: String? = null
    var meshUrl: String? = null
    var meshName: String? = null
    var borderUrl: String? = null
    var shopInformation: String? = null
    var accessibleMeshUrl: String? = null
    var accessibleMeshName: String? = null
    var routeToTargetText: String? = null
    var switchFloorText: String? = null
    var clickableAreasUrl: String? = null
    var onAreaClicked: String? = null
    var initialMapRotation: Double? = null
    var greyOverlay: Boolean? = null
    var onReady: String? = null
    var mapType: String? = null
    /**
     * scaleType is read through the getScaleType extension on JSON instead of getString, so it
     * holds a ScaleType value rather than raw text.
     */
    var scaleType: ScaleType? = null
    var targetPointColor: String? = null
    var appToken: String? = null
    var targetPointImage: String? = null
    var positionPointImage: String? = null

    /**
     * Empty instance that copy uses as the target for the base and own fields.
     */
    constructor() : super()

    /**
     * The base constructor receives the same JSON first, so the base fields are set before any
     * property below is read.
     */
    constructor(json: JSON) : super(json) {
        backgroundType = json.getString("backgroundType")
        image = json.getString("image")
        position = json.getString("position")
        // line settings come from a nested "line" object
        json.getJSON("line").let {
            // If getJSON yields null, the safe calls set all three line properties to null
            // together instead of throwing.
            lineColor = it?.getString("color")
            lineWidth = it?.getString("width")
            lineType = it?.getString("type")
        }
        positionPointColor = json.getString("positionPointColor")
        initialZoom = json.getInteger("initialZoom")
        positionPointRadius = json.getString("positionPointRadius")
        targetPointRadius = json.getString("targetPointRadius")
        // viewArcRadius and initialMapRotation are the two Double properties and are read with
        // getDouble; greyOverlay is the one read with getBoolean.
        viewArcRadius = json.getDouble("viewArcRadius")
        viewArcColor = json.getString("viewArcColor")
        onRetry = json.getString("onRetry")
        onBluetoothError = json.getString("onBluetoothError")
        onServerError = json.getString("onServerError")
        onPositioningError = json.getString("onPositioningError")
        encirclingColor = json.getString("encirclingColor")
        encirclingFillColor = json.getString("encirclingFillColor")
        meshUrl = json.getString("meshUrl")
        meshName = json.getString("meshName")
        borderUrl = json.getString("borderUrl")
        shopInformation = json.getString("shopInformation")
        accessibleMeshUrl = json.getString("accessibleMeshUrl")
        accessibleMeshName = json.getString("accessibleMeshName")
        routeToTargetText = json.getString("routeToTargetText")
        switchFloorText = json.getString("switchFloorText")
        clickableAreasUrl = json.getString("clickableAreasUrl")
        onAreaClicked = json.getString("onAreaClicked")
        initialMapRotation = json.getDouble("initialMapRotation")
        greyOverlay = json.getBoolean("greyOverlay")
        onReady = json.getString("onReady")
        mapType = json.getString("mapType")
        scaleType = json.getScaleType("scaleType")
        targetPointColor = json.getString("targetPointColor")
        appToken = json.getString("appToken")
        targetPointImage = json.getString("targetPointImage")
        positionPointImage = json.getString("positionPointImage")
    }


    /**
     * Returns a new RoutingLayer and leaves this instance untouched. Reassigning a property on the
     * result later changes only the result's field, not this layer's.
     */
    override fun copy(): RoutingLayer {
        val layer = RoutingLayer()
        // Must run on the new instance; without it the copy's base-class fields would stay as the
        // no-arg constructor left them.
        super.copy(layer)
        layer.backgroundType = backgroundType
        layer.image = image
        layer.position = position
        layer.lineColor = lineColor
        layer.lineWidth = lineWidth
        layer.lineType = lineType
        layer.positionPointColor = positionPointColor
        layer.initialZoom = initialZoom
        layer.positionPointRadius = positionPointRadius
        layer.targetPointRadius = targetPointRadius
        layer.viewArcRadius = viewArcRadius
        layer.viewArcColor = viewArcColor
        layer.onRetry = onRetry
        layer.onBluetoothError = onBluetoothError
        layer.onServerError = onServerError
        layer.onPositioningError = onPositioningError
        layer.encirclingColor = encirclingColor
        layer.encirclingFillColor = encirclingFillColor
        layer.meshUrl = meshUrl
        layer.meshName = meshName
        layer.borderUrl = borderUrl
        layer.shopInformation = shopInformation
        // accessibleMeshName is assigned before accessibleMeshUrl here, the reverse of the
        // declaration order; the assignments are independent, so the order has no effect.
        layer.accessibleMeshName = accessibleMeshName
        layer.accessibleMeshUrl = accessibleMeshUrl
        layer.routeToTargetText = routeToTargetText
        layer.switchFloorText = switchFloorText
        layer.clickableAreasUrl = clickableAreasUrl
        layer.onAreaClicked = onAreaClicked
        layer.initialMapRotation = initialMapRotation
        layer.greyOverlay = greyOverlay
        layer.onReady = onReady
        layer.mapType =mapType
        layer.scaleType = scaleType
        layer.targetPointColor = targetPointColor
        layer.appToken = appToken
        layer.targetPointImage = targetPointImage
        layer.positionPointImage = positionPointImage
        return layer
    }

    /**
     * Works on copy() and assigns no property of this or other. super.merge(layer, other) first
     * combines the base fields into the copy. Then, for a RoutingLayer, each non-null property of
     * other wins, and a null one keeps the copy's value. Example: this.lineColor = "red" with
     * other.lineColor = null gives "red", while other.lineColor = "blue" gives "blue". As a
     * result, merge can never reset a property back to null.
     */
    override fun merge(other: Layer): RoutingLayer {
        val layer = copy()
        super.merge(layer, other)
        // For any other Layer subtype this block is skipped, so the result differs from copy()
        // only by what super.merge changed.
        if (other is RoutingLayer) {
            if (other.backgroundType != null) layer.backgroundType = other.backgroundType
            if (other.image != null) layer.image = other.image
            if (other.position != null) layer.position = other.position
            if (other.lineColor != null) layer.lineColor = other.lineColor
            if (other.lineWidth != null) layer.lineWidth = other.lineWidth
            if (other.lineType != null) layer.lineType = other.lineType
            if (other.positionPointColor != null) layer.positionPointColor = other.positionPointColor
            if (other.initialZoom != null) layer.initialZoom = other.initialZoom
            if (other.positionPointRadius != null) layer.positionPointRadius = other.positionPointRadius
            if (other.targetPointRadius != null) layer.targetPointRadius = other.targetPointRadius
            if (other.viewArcRadius != null) layer.viewArcRadius = other.viewArcRadius
            if (other.viewArcColor != null) layer.viewArcColor = other.viewArcColor
            if (other.onRetry != null) layer.onRetry = other.onRetry
            if (other.onBluetoothError != null) layer.onBluetoothError = other.onBluetoothError
            if (other.onServerError != null) layer.onServerError = other.onServerError
            if (other.onPositioningError != null) layer.onPositioningError = other.onPositioningError
            if (other.encirclingColor != null) layer.encirclingColor = other.encirclingColor
            if (other.encirclingFillColor != null) layer.encirclingFillColor = other.encirclingFillColor
            if (other.meshUrl != null) layer.meshUrl = other.meshUrl
            if (other.meshName != null) layer.meshName = other.meshName
            if (other.borderUrl != null) layer.borderUrl = other.borderUrl
            if (other.shopInformation != null) layer.shopInformation = other.shopInformation
            if (other.accessibleMeshName != null) layer.accessibleMeshName = other.accessibleMeshName
            if (other.accessibleMeshUrl != null) layer.accessibleMeshUrl = other.accessibleMeshUrl
            if (other.routeToTargetText != null) layer.routeToTargetText = other.routeToTargetText
            if (other.switchFloorText != null) layer.switchFloorText = other.switchFloorText
            if (other.clickableAreasUrl != null) layer.clickableAreasUrl = other.clickableAreasUrl
            if (other.onAreaClicked != null) layer.onAreaClicked = other.onAreaClicked
            if (other.initialMapRotation != null) layer.initialMapRotation = other.initialMapRotation
            if (other.greyOverlay != null) layer.greyOverlay = other.greyOverlay
            if (other.onReady != null) layer.onReady = other.onReady
            if (other.mapType != null) layer.mapType = other.mapType
            if (other.scaleType != null) layer.scaleType = other.scaleType
            if (other.targetPointColor != null) layer.targetPointColor = other.targetPointColor
            if (other.appToken != null) layer.appToken = other.appToken
            if (other.targetPointImage != null) layer.targetPointImage = other.targetPointImage
            if (other.positionPointImage != null) layer.positionPointImage = other.positionPointImage

        }
        return layer
    }

    // targetPointColor is not part of equals/hashCode
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so null or a subclass instance returns false
        // before the cast below.
        if (javaClass != other?.javaClass) return false
        // Base-class fields are compared first, and a mismatch there ends the check early.
        if (!super.equals(other)) return false

        // Cannot throw, because the class check above has already passed.
        other as RoutingLayer

        // == on these nullable properties treats two nulls as equal and otherwise calls equals, so
        // a null and a non-null value differ.
        if (backgroundType != other.backgroundType) return false
        if (image != other.image) return false
        if (position != other.position) return false
        if (lineColor != other.lineColor) return false
        if (lineWidth != other.lineWidth) return false
        if (lineType != other.lineType) return false
        if (positionPointColor != other.positionPointColor) return false
        if (initialZoom != other.initialZoom) return false
        if (positionPointRadius != other.positionPointRadius) return false
        if (targetPointRadius != other.targetPointRadius) return false
        if (viewArcRadius != other.viewArcRadius) return false
        if (viewArcColor != other.viewArcColor) return false
        if (onRetry != other.onRetry) return false
        if (onBluetoothError != other.onBluetoothError) return false
        if (onServerError != other.onServerError) return false
        if (onPositioningError != other.onPositioningError) return false
        if (encirclingColor != other.encirclingColor) return false
        if (encirclingFillColor != other.encirclingFillColor) return false
        if (meshUrl != other.meshUrl) return false
        if (meshName != other.meshName) return false
        if (borderUrl != other.borderUrl) return false
        if (shopInformation != other.shopInformation) return false
        if (accessibleMeshUrl != other.accessibleMeshUrl) return false
        if (accessibleMeshName != other.accessibleMeshName) return false
        if (routeToTargetText != other.routeToTargetText) return false
        if (switchFloorText != other.switchFloorText) return false
        if (clickableAreasUrl != other.clickableAreasUrl) return false
        if (onAreaClicked != other.onAreaClicked) return false
        if (initialMapRotation != other.initialMapRotation) return false
        if (greyOverlay != other.greyOverlay) return false
        if (onReady != other.onReady) return false
        if (mapType != other.mapType) return false
        if (scaleType != other.scaleType) return false
        if (appToken != other.appToken) return false
        if (targetPointImage != other.targetPointImage) return false
        if (positionPointImage != other.positionPointImage) return false

        // Reaching here means the base part and all 36 compared properties match.
        return true
    }

    override fun hashCode(): Int {
        // Starts from the base hash so the base fields count too, then folds in each property as
        // 31 * result + hash, with null contributing 0. Int arithmetic wraps silently on overflow.
        // Example: with a base hash of 1 and backgroundType null, the first step gives 31 * 1 + 0
        // = 31.
        var result = super.hashCode()
        result = 31 * result + (backgroundType?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        result = 31 * result + (position?.hashCode() ?: 0)
        result = 31 * result + (lineColor?.hashCode() ?: 0)
        result = 31 * result + (lineWidth?.hashCode() ?: 0)
        result = 31 * result + (lineType?.hashCode() ?: 0)
        result = 31 * result + (positionPointColor?.hashCode() ?: 0)
        // An Int is its own hash, so the value is added directly, and null counts as 0.
        result = 31 * result + (initialZoom ?: 0)
        result = 31 * result + (positionPointRadius?.hashCode() ?: 0)
        result = 31 * result + (targetPointRadius?.hashCode() ?: 0)
        result = 31 * result + (viewArcRadius?.hashCode() ?: 0)
        result = 31 * result + (viewArcColor?.hashCode() ?: 0)
        result = 31 * result + (onRetry?.hashCode() ?: 0)
        result = 31 * result + (onBluetoothError?.hashCode() ?: 0)
        result = 31 * result + (onServerError?.hashCode() ?: 0)
        result = 31 * result + (onPositioningError?.hashCode() ?: 0)
        result = 31 * result + (encirclingColor?.hashCode() ?: 0)
        result = 31 * result + (encirclingFillColor?.hashCode() ?: 0)
        result = 31 * result + (meshUrl?.hashCode() ?: 0)
        result = 31 * result + (meshName?.hashCode() ?: 0)
        result = 31 * result + (borderUrl?.hashCode() ?: 0)
        result = 31 * result + (shopInformation?.hashCode() ?: 0)
        result = 31 * result + (accessibleMeshUrl?.hashCode() ?: 0)
        result = 31 * result + (accessibleMeshName?.hashCode() ?: 0)
        result = 31 * result + (routeToTargetText?.hashCode() ?: 0)
        result = 31 * result + (switchFloorText?.hashCode() ?: 0)
        result = 31 * result + (clickableAreasUrl?.hashCode() ?: 0)
        result = 31 * result + (onAreaClicked?.hashCode() ?: 0)
        result = 31 * result + (initialMapRotation?.hashCode() ?: 0)
        result = 31 * result + (greyOverlay?.hashCode() ?: 0)
        result = 31 * result + (onReady?.hashCode() ?: 0)
        result = 31 * result + (mapType?.hashCode() ?: 0)
        result = 31 * result + (scaleType?.hashCode() ?: 0)
        result = 31 * result + (appToken?.hashCode() ?: 0)
        result = 31 * result + (targetPointImage?.hashCode() ?: 0)
        result = 31 * result + (positionPointImage?.hashCode() ?: 0)

        // Folds in the same properties that equals compares, so two equal layers always produce
        // the same hash.
        return result
    }





}
