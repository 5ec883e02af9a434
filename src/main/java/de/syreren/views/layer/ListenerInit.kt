package de.syreren.views.layer

/**
 * Initialisiert die Karte.
 */
suspend fun MapLayerView.initMapFromListener() {
   // This extension only forwards to initMap.
   initMap();
}
