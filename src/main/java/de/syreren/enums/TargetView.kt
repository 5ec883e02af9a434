/*
 * Nineteen target constants; tabs run 0 to 4, and each tab, the view and the active tab has a
 * replace counterpart.
 */
package de.syreren.enums

enum class TargetView {
    menuLeft,
    menuRight,
    view,
    tab0,
    tab1,
    tab2,
    tab3,
    tab4,
    tabActive,
    popUp,
    replaceCurrent,
    replaceView,
    replaceTab0,
    replaceTab1,
    replaceTab2,
    replaceTab3,
    replaceTab4,
    replaceTabActive,
    root
}
