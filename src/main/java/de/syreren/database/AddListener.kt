/*
 * Message that registers a listener with the beacon store's notification loop.
 */
package de.syreren.database

class AddListener(val listener: BeaconStore.BeaconStoreListener) : ListenerMessage()
