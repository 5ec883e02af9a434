/*
 * Reloads data from the URL, then starts a new timer so polling repeats.
 */
package de.syreren.views.layer

internal suspend fun InsertLayerView.urlUpdateTick(){
    updateFromUrl()
    setUrlUpdateTimer()//new Timer
}
