/*
 * Marks a map list entry as a sticky header, keeping every entry field.
 */
package de.syreren.views.layer.mapList

import com.brandongogetap.stickyheaders.exposed.StickyHeader

class MapListHeaderEntry : MapListEntry(), StickyHeader
