package de.syreren.layers.subLayer

import de.syreren.JSON

/**
 * One entry of a gallery: the layout it shows and where its data comes from; dataSourceType
 * "data" reads dataSource as a path into the gallery's own data.
 */
data class GalleryItem(val layoutName: String?, val dataSource: String?, val dataSourceType: String?) {
    /**
     * The JSON key "layout" fills layoutName; the other two keys match their property names.
     */
    constructor(json: JSON) : this(json.getString("layout"), json.getString("dataSource"), json.getString("dataSourceType"))
}
