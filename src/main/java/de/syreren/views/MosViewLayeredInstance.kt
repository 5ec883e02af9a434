/*
 * Builds the layered form of a MosView: one ContainerView made from the view's layout and content,
 * with an optional popup layered over it. The inset setters store screen insets and push combined
 * values into the container. The shared formData object calls back into this class when it
 * changes; that callback runs the registered form listeners in the background, keeps those that
 * return true, and hands formData to the form layers of the container and popup. The container is
 * built once at construction and may be null, in which case most calls do nothing.
 */
package de.syreren.views

import android.content.Context
import android.view.View

import androidx.lifecycle.LifecycleOwner

import com.orhanobut.logger.Logger

import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.layers.Layer
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.LayerView
import de.syreren.views.layer.form.FormLayerView

import java.lang.ref.WeakReference

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.internal.toImmutableList

class MosViewLayeredInstance(mosView: MosView, context: Context, lifecycleOwner: LifecycleOwner) :
    IMosViewInstance {


    private var keyboardHeight: Int = 0
    private var navbarHeight = 0
    private var insetTop = 0
    private var insetBottom = 0
    private var popUp: ContainerView? = null

    /**
     * The field keeps this lambda strongly reachable for the instance's lifetime, because formData
     * only gets a WeakReference to it.
     */
    private val formChangeListener: () -> Unit = {
        var formListenerList = formListeners.toImmutableList()
        if(formListenerList.isNotEmpty()) {
            // Keeps only the listeners that returned true
            (context as? MosActivity)?.coroutineScope?.launch {
                // Listeners that return false are dropped: for [a, b] where b returns false, only
                // [a] remains.
                val newList = mutableListOf<suspend () -> Boolean>()
                formListenerList.forEach {
                    if(it())
                        newList.add(it)
                }
                withContext(Dispatchers.Main) {
                    formListeners = newList.toImmutableList()
                }
            }
        }
        (context as? MosActivity)?.coroutineScope?.launch {
            informFormLayers()
        }
    }

    internal var formListeners: List<suspend () -> Boolean> = emptyList()

    /**
     * Must be declared before container, because Kotlin runs initializers in order and
     * getContainer passes formData into the LayerContext.
     */
    val formData = JSON(WeakReference(formChangeListener))

    private val container = getContainer(mosView, context, lifecycleOwner)

    override fun getView(): View {
        return container?.getViewSync() ?: throw Exception("No container created")
    }

    override suspend fun waitForReady() {
        container?.initJob?.await()
    }

    override fun setNavbarHeight(navbarHeight: Int) {
        this.navbarHeight = navbarHeight
        updateContainerInsets()
    }

    override fun setInsetTop(insetTop: Int) {
        this.insetTop = insetTop
        updateContainerInsets()
    }

    override fun setInsetBottom(insetBottom: Int) {
        this.insetBottom = insetBottom
        updateContainerInsets()
    }

    override fun setKeyboardHeight(keyboardHeight: Int) {
        this.keyboardHeight = keyboardHeight
        updateContainerInsets()
    }

    override fun canGoBack(): Boolean {
        return false
    }

    override fun onBackPressed() {
    }

    override suspend fun onResume() {
        container?.onResume()
        if(Mos.isTv){
            container?.focusFirstFocusableLayer()
        }
    }

    override suspend fun onPause() {
        container?.onPause()
    }

    /**
     * With both present, each read builds a fresh ContainerView with an empty Layer, holding the
     * container first and then the popup.
     */
    override val layoutRoot: LayerView?
        get() = when {
            popUp == null -> container
            container == null -> popUp
            else -> container.let {
                ContainerView(it.context, Layer(), listOf(it, popUp!!))
            }
        }

    override fun setPopUp(container: ContainerView) {
        this.popUp = container
    }

    fun registerFormListener(listener: suspend () -> Boolean) {
        // Duplicates are found by lambda equality, so passing the same reference twice registers
        // it once.
        if(formListeners.contains(listener).not())
            formListeners = formListeners.plus(listener)
    }

    fun getFormLayers() : List<FormLayerView>{
        val formLayers = mutableListOf<FormLayerView>()
        container?.getFormLayers(formLayers)
        // The set removes layers collected more than once and keeps their first-seen order.
        return formLayers.toSet().toList()
    }

    /**
     * The top adds the navbar height. The bottom takes the larger value, so insetBottom 48 with
     * keyboardHeight 600 gives 600.
     */
    private fun updateContainerInsets() {
        container?.setInsets(
            insetTop + navbarHeight,
            max(insetBottom, keyboardHeight)
        )
    }

    /**
     * Returns null and logs the first missing piece. Missing content falls back to an empty JSON.
     */
    private fun getContainer(mosView: MosView, context: Context, lifecycleOwner: LifecycleOwner) : ContainerView? {
        val activity = (context as? MosActivity) ?: return logGetContainer("no activity")
        val application = (activity.application as? Mos) ?: return logGetContainer("no backend service")
        val backendService = application.backendService ?: return logGetContainer("no backend service")
        val layout = mosView.layout ?: return logGetContainer("no layout")
        val content = mosView.content ?: JSON()
        val layerContext = LayerContext(activity, lifecycleOwner, backendService, mosView, content, formData, "layered", null)
        return ContainerView(layerContext, layout)
    }

    /**
     * Unlike getFormLayers, this also collects the popup's layers and does not remove duplicates.
     */
    private suspend fun informFormLayers(){
        val formViews = mutableListOf<FormLayerView>()
        container?.getFormLayers(formViews)
        popUp?.getFormLayers(formViews)
        formViews.forEach{
            it.setFormData(formData)
        }
    }

    private fun logGetContainer(text: String) : ContainerView? {
        Logger.e("No container because $text")
        return null
    }
}
