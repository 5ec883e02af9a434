package de.syreren.views

internal suspend fun AFView.hideMenus(animation: Boolean): Boolean {
    // Both menus are always asked to hide; the result tells whether either one was hidden.
    val hiddenLeft = innerMenuLeft?.hide(animation) == true
    // Both menus are evaluated before combining, so the right menu hides even when the left did.
    val hiddenRight = innerMenuRight?.hide(animation) == true
    return (hiddenLeft || hiddenRight)
}
