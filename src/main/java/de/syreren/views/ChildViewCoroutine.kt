/*
 * Returns whatever AFView.getView gives for the given app context.
 */
package de.syreren.views

import de.syreren.utils.context.AppContext

fun childViewCoroutine(it: AppContext) = AFView.getView(it)
