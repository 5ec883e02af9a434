/*
 * Stands in as an IMosViewInstance that shows only a plain red View. Every lifecycle, inset and
 * popup callback does nothing, and canGoBack is always false, so a back press is never handled
 * here.
 */
package de.syreren.views

import android.content.Context
import android.graphics.Color
import android.view.View
import de.syreren.views.layer.ContainerView

class MosViewErrorInstance(context: Context) : IMosViewInstance {
    /**
     * Has no layout root, so this property always reads null.
     */
    override val layoutRoot: Nothing? = null
    private val view = View(context).apply {setBackgroundColor(Color.RED)}
    override fun getView(): View {
        return this.view ?: throw Exception("No container created")
    }

    override suspend fun waitForReady() {}

    override suspend fun onResume() {}

    override suspend fun onPause() {}

    override fun canGoBack(): Boolean {
        return false
    }

    override fun onBackPressed() {}

    override fun setPopUp(container: ContainerView) {}

    override fun setNavbarHeight(navbarHeight: Int) {}

    override fun setInsetTop(insetTop: Int) {}

    override fun setKeyboardHeight(keyboardHeight: Int) {}

    override fun setInsetBottom(insetBottom: Int) {}
}
