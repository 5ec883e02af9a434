package de.syreren.views.layer.smartFilter

/**
 * One entry of a smart filter bar. The colours are already parsed; background and font colour
 * stay strings and are parsed where the view is drawn. A filter starts active when it is
 * initially selected.
 */
class Filter(
    val display: String?,
    val filter: String?,
    val filterQuery: String?,
    val unreadQuery: String?,
    val showNode: String?,
    val noDataText: String?,
    val primaryColor: Int,
    val secondaryColor: Int,
    initiallySelected: Boolean?,
    val single: Boolean?,
    var unreadCount: Int? = 0,
    val backgroundColor: String? = null,
    val fontColor: String? = null,
) {
    /**
     * Only true starts active; null counts as not selected.
     */
    var active: Boolean = initiallySelected == true
}
