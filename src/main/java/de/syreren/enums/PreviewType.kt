/*
 * Defines the eleven preview type values, such as label, image, map and rss.
 */
package de.syreren.enums

enum class PreviewType {
    barcodeLabel,
    fontAwesomeLabel,
    htmlFromSource,
    htmlFromUrl,
    image,
    imageList,
    label,
    localImage,
    map,
    product,
    rss
}
