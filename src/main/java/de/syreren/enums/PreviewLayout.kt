/*
 * Defines the seventeen preview layout values, such as banner, gallery, tab and tile.
 */
package de.syreren.enums

/**
 * Keeps the lowercase entry names without an entry-naming lint warning.
 */
@Suppress("EnumEntryName")
enum class PreviewLayout {
    banner,
    bubbleIncoming,
    bubbleOutgoing,
    event,
    extendedImageLeft,
    formElement,
    gallery,
    imageLeft,
    itemsOnMenu,
    itemsOnNavbar,
    location,
    match,
    product,
    recentItemTile,
    standardItem,
    tab,
    tile
}
