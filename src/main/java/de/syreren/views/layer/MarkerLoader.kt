/*
 * Turns rows of a query result into map markers and hands them to the layer in one call. For each
 * row, the view's configured field names select the id, position, title, colours, icons and flags.
 * A translation store, when one is reachable, rewrites titles that contain translation keys. Rows
 * missing latitude, longitude or title are skipped. Actions come from the item action templates,
 * or else from the showNode template.
 */
package de.syreren.views.layer

import de.syreren.Action
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.TemplateManager
import de.syreren.database.TranslationStore
import de.syreren.enums.ActionType
import de.syreren.layers.subLayer.MapLayer
import de.syreren.utils.SystemHelper

/**
 * Lädt Marker-Daten aus dem Ergebnis einer Datenabfrage und setzt sie auf der Karten-Ebene.
 */
suspend fun MapLayerView.loadMarkers(activity: MosActivity, result: List<JSON>) {
    val systemLanguage = SystemHelper.getLanguage(activity, true)
    // This is null when the application context is not a Mos or has no backend service, and titles
    // then stay as read.
    val translationStore = (activity.applicationContext as? Mos)?.backendService?.translationStore
    
    // Marker-Daten in Liste umwandeln
    val markers = mutableListOf<MapLayer.Marker>()
    
    for (marker in result) {
        // Each field name is nullable, and a null name gives a null value; without idField, for
        // example, every marker gets a null id.
        val markerId = idField?.let { marker.getString(it) }
        val markerLatitude = latitudeField?.let { marker.getDouble(it) }
        val markerLongitude = longitudeField?.let { marker.getDouble(it) }
        var markerTitle = titleField?.let { marker.getString(it) }
        
        // Falls der Titel Übersetzungsschlüssel enthält, diese ersetzen
        if (TranslationStore.containsTranslation(markerTitle ?: "") && translationStore != null) {
            // If replacement returns null, the untranslated title is kept.
            markerTitle = translationStore.replaceInString(markerTitle ?: "", systemLanguage) ?: markerTitle
        }
        
        // A value from the row overrides the view-wide default; the default is used when
        // colorField is null or the lookup gives null.
        val markerColor = colorField?.let { marker.getString(it) } ?: this.markerColor
        val markerColorSelected = selectedColorField?.let { marker.getString(it) } ?: selectedMarkerColor
        // Hidden only when the integer is exactly 1; 0, 2 or null all give false.
        val markerHidden = hideField?.let { marker.getInteger(it) }?.equals(1) ?: false
        val markerIcon = iconField?.let { marker.getString(it) } ?: this.markerIcon
        val markerIconSelected = selectedIconField?.let { marker.getString(it) } ?: selectedMarkerIcon
        val markerSelected = selectedField?.let { marker.getBoolean(it) }
        
        // A row with only a latitude, for example, produces no marker and is dropped silently.
        if(markerLatitude == null || markerLongitude == null || markerTitle == null) {
            continue
        }
        
        // Aktionen für den Marker erzeugen
        val actions = this.itemActions?.map {action ->
                val processedAction = TemplateManager.applyTemplateJson(action, marker.toMap())
                // Each action template is filled with this row's values first; itemActions wins
                // whenever it is non-null.
                Action(JSON(processedAction))
        } ?: this.showNode?.let { showNode ->
            val nodeId = TemplateManager.applyTemplate(showNode, marker.toMap())
            val actionData = JSON(mapOf(
                "url" to nodeId,
                "data" to marker
            ))
            
            val action = Action(ActionType.showNode.toString(), actionData.toJSONString() ?: "")
            
            listOf(action)
        }

        markers.add(MapLayer.Marker(
            markerId,
            markerLatitude,
            markerLongitude,
            markerTitle,
            markerColor,
            markerColorSelected,
            markerSelected,
            actions,
            markerHidden,
            markerIcon,
            markerIconSelected
        ))
    }

    // Called once after the loop with the complete list, which may be empty.
    setMarkers(markers)
}
