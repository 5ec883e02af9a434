/*
 * A tab item that, when built with an activity, view and tab index, loads its content in a
 * coroutine on the activity's scope. The coroutine makes a LayerContext and builds a
 * ContainerView, waiting for its init jobs. It then attaches the container's view with a full-size
 * click overlay on top. Later size changes are forwarded to the stored container.
 */
package de.syreren.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.R
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.ContainerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TabLayoutItem : FrameLayout {

    private var container: ContainerView? = null
    private var containerView: View? = null

    /**
     * Created in every constructor, but only the four-argument one gives it the touch background.
     */
    val clickView:View

    private var mosView: MosView? = null
        private set

    private var tabIndex: Int? = null

    constructor(ctx: Context) : super(ctx) {
        clickView = View(ctx)
    }

    constructor(ctx: Context, set: AttributeSet) : super(ctx, set) {
        clickView = View(ctx)
    }

    constructor(ctx:Context, set: AttributeSet, i:Int) : super(ctx, set, i) {
        clickView = View(ctx)
    }

    /**
     * Only this constructor sets mosView and starts loading; with the other three mosView stays
     * null, so updateLayout returns early.
     */
    constructor(ctx: MosActivity, mosView: MosView, tabIndex:Int) : super(ctx) {
        this.mosView = mosView
        this.tabIndex = tabIndex

        clickView = View(ctx)
        clickView.setBackgroundResource(R.drawable.touch_bg)

        ctx.coroutineScope.launch {
            updateLayout()
        }
    }

    // Refreshes the existing container, or builds a new one and attaches its view.
    private suspend fun updateLayout() {

        // Each missing prerequisite ends the method silently and leaves the item empty.
        val act = context as? MosActivity ?: return
        val app = context.applicationContext as? Mos ?: return
        val service = app.getBackendService() ?: return
        val mosView = mosView ?: return
        val layout = mosView.tabbarLayout ?: return

        val newRequest = mosView.content ?: JSON()

        val layerContext = LayerContext(act,
            act,
            service,
            mosView,
            newRequest,
            act.getFormData(null),
            "tab-" + tabIndex,
            tabIndex
        )

        val containerView = this.containerView
        val container = this.container

        // The reuse path needs both fields; a container whose view was never obtained is built
        // again.
        if (container != null && containerView != null) {
            container.update(layerContext, layout)
            container.checkState()
            container.onResume()
            container.load(containerView)

        } else {
            val container = ContainerView(layerContext, layout)
            container.setShouldHaveOverlay(true)
            this.container = container

            // The view is requested only after both init jobs finish, and on the main thread.
            container.baseInitJob?.await()
            container.initJob?.await()

            val containerView = withContext(Dispatchers.Main) {
                container.getViewSync()
            }
            // Width and height can still be 0 before layout; onSizeChanged forwards the real size
            // later.
            container.setWidthAndHeight(this@TabLayoutItem.width, this@TabLayoutItem.height)

            this@TabLayoutItem.containerView = containerView
            container.checkState()
            container.onResume()
            container.load(containerView)

            withContext(Dispatchers.Main) {
                // -1 is MATCH_PARENT for both sides; clickView is added second, so it is drawn
                // above the content.
                this@TabLayoutItem.addView(containerView, -1, -1)
                this@TabLayoutItem.addView(this@TabLayoutItem.clickView, -1, -1)
            }
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        if (w != oldw || h != oldh) {
            (this@TabLayoutItem.context as? MosActivity)?.coroutineScope?.launch {
                container?.setWidthAndHeight(w, h)
            }
        }
    }
}
