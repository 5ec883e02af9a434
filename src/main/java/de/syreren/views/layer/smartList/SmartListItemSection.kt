package de.syreren.views.layer.smartList

import de.syreren.JSON

// section cells
class SmartListItemSection(sectionName: String, val index: Int) :
    SmartListItem(id = sectionName, title = sectionName, json = JSON(mapOf()))
