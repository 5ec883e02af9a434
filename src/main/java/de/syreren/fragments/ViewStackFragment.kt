/*
 * Holds a stack of MosFragment pages in one child container (R.id.stack) and keeps its own page
 * count next to the child fragment manager's back stack. push and goBack change the stack and the
 * count together, and canGoBack reads only the count. The getters and setters pass calls on to
 * whichever MosFragment currently sits in the container. A firstFragment set beforehand is placed
 * at the bottom by push or onResume, whichever runs first, and counts as one page. The count is
 * kept across recreation through the saved state bundle.
 */
package de.syreren.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.syreren.JSON
import de.syreren.MosView
import de.syreren.R
import de.syreren.views.MosViewLayeredInstance
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.LayerView
import de.syreren.views.layer.form.FormLayerView

class ViewStackFragment : Fragment() {
    /**
     * Number of pages on the stack, bottom page included; goBack and canGoBack depend on it
     * matching the back stack, so every push, pop and first placement adjusts it.
     */
    private var count = 0

    /**
     * Page waiting to be placed at the bottom of the stack; cleared once placed and again on
     * destroy.
     */
    var firstFragment: MosFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_stack, container, false)
    }

    fun push(bundle: Bundle, replace: Boolean, maxDepth: Int?) {
        checkForFirstFragment()
        val ft = childFragmentManager.beginTransaction()
        MosFragment.setFragmentTransactionAnimationStack(ft)
        ft.replace(R.id.stack, MosFragment::class.java, bundle)
        // A replacing push swaps the top page without adding a back-stack entry, so the count
        // stays the same.
        if (!replace) {
            count++
            ft.addToBackStack(null)
        }

        // Queues pops until no more than maxDepth pages are counted; e.g. maxDepth 3 and count 4
        // after the increment gives one pop and leaves count 3. A null maxDepth means no limit.
        while (maxDepth != null && count > maxDepth) {
            count--
            childFragmentManager.popBackStack()
        }

        ft.commit()
    }

    /**
     * Pops up to steps pages but never the bottom one, and returns how many it popped; e.g. count
     * 3 and steps 5 pops twice and returns 2.
     */
    fun goBack(steps: Int): Int {
        var counter = 0
        val fm = childFragmentManager
        while (count > 1 && counter < steps) {
            count--
            counter++
            fm.popBackStack()
        }
        return counter
    }

    fun canGoBack() = count > 1

    /**
     * Each lookup on the current page returns null or does nothing when the container holds no
     * MosFragment or the lookup throws.
     */
    fun getMosView(): MosView? {
        return try {
            val current = childFragmentManager.findFragmentById(R.id.stack)
            (current as? MosFragment)?.getMosView()
        } catch (e: Exception) {
            null
        }
    }

    fun getLayoutRoot(): LayerView? {
        return try {
            val current = childFragmentManager.findFragmentById(R.id.stack)
            (current as? MosFragment)?.getLayoutRoot()
        } catch (e: Exception) {
            null
        }
    }

    fun setPopUp(container: ContainerView) {
        try {
            val current = childFragmentManager.findFragmentById(R.id.stack)
            (current as? MosFragment)?.setPopUp(container)
        } catch (ignore: Exception) {
        }
    }

    /**
     * Falls back to an empty JSON, so callers always get an object even when the current page has
     * no layered instance.
     */
    fun getFormData(): JSON {
        val instance = try {
            val current = childFragmentManager.findFragmentById(R.id.stack)
            val mosViewInstance = (current as? MosFragment)?.mosViewInstance
            mosViewInstance as? MosViewLayeredInstance
        } catch (ignore: Exception) {
            null
        }
        return instance?.formData ?: JSON()
    }

    fun getFormLayers(): List<FormLayerView>? {
        val instance = try {
            val current = childFragmentManager.findFragmentById(R.id.stack)
            val mosViewInstance = (current as? MosFragment)?.mosViewInstance
            mosViewInstance as? MosViewLayeredInstance
        } catch (e: Exception) {
            null
        }
        return instance?.getFormLayers()
    }

    fun registerFormListener(listener: suspend () -> Boolean) {
        try {
            val current = childFragmentManager.findFragmentById(R.id.stack)
            val mosViewInstance = (current as? MosFragment)?.mosViewInstance
            (mosViewInstance as? MosViewLayeredInstance)?.registerFormListener(listener)
        } catch (ignore: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the count saved in onSaveInstanceState; a fresh start gives 0.
        count = savedInstanceState?.getInt("count", 0) ?: 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("count", count)
    }

    override fun onResume() {
        super.onResume()
        checkForFirstFragment()
    }

    override fun onDestroy() {
        firstFragment = null
        super.onDestroy()
    }

    /**
     * Places the pending first page with replace and no back-stack entry, so goBack never pops it;
     * the count goes up by one for it.
     */
    private fun checkForFirstFragment() {
        firstFragment?.let {
            val ft = childFragmentManager.beginTransaction()
            ft.replace(R.id.stack, it).commit()
            count++
            firstFragment = null
        }
    }
}
