/*
 * Keeps a stack of AFView pages inside one container view. Only the top page is shown as its
 * single child, and lifecycle, back, data and form calls are routed to that page. Pushing pauses
 * the current top and adds the new view. It resumes the new view only after the stack itself has
 * been resumed, which the loaded flag tracks. Popping unloads, pauses and destroys the top, then
 * re-adds and resumes the page beneath it. View changes run on the main dispatcher and happen only
 * when the context was an Activity.
 */
package de.syreren.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import com.orhanobut.logger.Logger
import de.syreren.AFNode
import de.syreren.AFStyle
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.form.FormLayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Stack
import java.util.concurrent.atomic.AtomicBoolean

class ViewStack : AFView {

    /**
     * The top entry is the visible page; each forwarding member peeks it only after checking size
     * > 0.
     */
    var stack: Stack<AFView> = Stack()
    /**
     * Set by onResume and cleared by onPause; while false, push leaves the new view paused, and
     * the next onResume of this stack resumes it as the top.
     */
    private val loaded = AtomicBoolean(false)
    /**
     * Stays null unless the context is an Activity; while null, no child views are added or
     * removed and resetError is never called.
     */
    private var mNodeActivity: Activity? = null

    constructor(ctx: Context) : super(ctx) {
        if (ctx is Activity) {
            mNodeActivity = ctx
        }
    }

    constructor(ctx: Context, set: AttributeSet) : super(ctx, set) {
        if (ctx is Activity) {
            mNodeActivity = ctx
        }
    }

    constructor(ctx: Context, set: AttributeSet, defStyleAttr: Int) : super(ctx, set, defStyleAttr) {
        if (ctx is Activity) {
            mNodeActivity = ctx
        }
    }

    val size: Int
        get() = stack.size

    /**
     * A nested stack uses its parent's container, so the outermost view supplies the navbar
     * container.
     */
    override val navbarContainer: ContainerView?
        get() {
            if (afParent != null) {
                return afParent!!.navbarContainer
            }
            return super.navbarContainer
        }

    override val nodeTitle: String
        get() {
        return if (stack.size > 0) {
            stack.peek().nodeTitle
        } else {
            super.nodeTitle
        }
    }

    /**
     * Reads come from the top page; an empty stack yields a new default AFStyle.
     */
    override var style: AFStyle
        get() {
            return if (stack.size > 0) {
                stack.peek().style
            } else {
                AFStyle()
            }
        }
        protected set(value) {
            super.style = value
        }

    override var node: AFNode
        get() {
            return if (stack.size > 0) {
                stack.peek().node
            } else AFNode("")
        }
        protected set(value) {
            super.node = value
        }

    /**
     * The top node's extras.allowShowNode decides; a null value or an empty stack allows pushing.
     */
    fun canPush(): Boolean {
        return if (stack.size > 0) {
            val n = stack.peek()
            n.node.extras.allowShowNode ?: true
        } else true
    }

    /**
     * With replace, e.g. stack [A, B] and push(C, true): B is paused, destroyed and popped, giving
     * [A, C].
     */
    suspend fun push(view: AFView, replace: Boolean = false) {
        if (stack.size > 0) {
            val current = stack.peek()
            current.onPause()
            if (replace) {
                current.onDestroy()
                stack.pop()
            }
        }
        stack.push(view)
        view.viewStack = this
        if (mNodeActivity != null) {
            withContext(Dispatchers.Main) {
                removeAllViews()
                // -1 is MATCH_PARENT, so the page fills this view for both width and height.
                addView(view, -1, -1)
            }
        }
        // When not yet loaded, the new top is resumed later by this stack's own onResume.
        if (!loaded.get()) {
            return
        }
        view.onResume()
    }

    suspend fun pop(): Boolean {
        // Requires more than one entry, so the root page is never popped; returning false lets
        // onBackPressed report the back press as unhandled.
        return if (stack.size > 1) {
            val obj = stack.pop()
            obj.unload()
            obj.onPause()
            obj.onDestroy()

            if (mNodeActivity != null) {
                // Clears the application-wide error state whenever a page leaves.
                if (mNodeActivity!!.application is Mos) {
                    (mNodeActivity!!.application as Mos).resetError()
                }

                withContext(Dispatchers.Main) {
                    removeAllViews()
                    // A failure while re-showing the previous page is logged only, so pop still
                    // returns true.
                    try {
                        if (stack.size > 0) {
                            addView(stack.peek())
                            stack.peek().onResume()
                        }
                    } catch (e: Exception) {
                        Logger.e(e, "Error popping view stack")
                    }
                }
            }

            // The title is refreshed because nodeTitle now comes from the new top.
            if (afParent != null && afParent is TabView) {
                (afParent as TabView).updateTitle()
            }
            true
        } else {
            false
        }

    }

    /**
     * For example, [A, B, C] becomes [A]: C and then B are unloaded, paused and destroyed, and A
     * is re-added and resumed only once.
     */
    suspend fun popToRoot(): Boolean {
        if (stack.size > 1) {
            while (stack.size > 1) {
                val obj = stack.pop()
                obj.unload()
                obj.onPause()
                obj.onDestroy()
            }

            if (mNodeActivity != null) {
                if (mNodeActivity!!.application is Mos) {
                    (mNodeActivity!!.application as Mos).resetError()
                }

                withContext(Dispatchers.Main) {
                    removeAllViews()
                    try {
                        if (stack.size > 0) {
                            addView(stack.peek())
                            stack.peek().onResume()
                        }
                    } catch (e: Exception) {
                        Logger.e(e, "Error popping view stack")
                    }
                }
            }

            if (afParent != null && afParent is TabView) {
                (afParent as TabView).updateTitle()
            }
            return true
        } else {
            return false
        }
    }

    fun get(): AFView? {
        return if (stack.size > 0) {
            stack.peek()
        } else null

    }

    /**
     * Unlike popToRoot, the discarded pages get no unload, pause or destroy calls, and no error
     * reset or title update happens.
     */
    suspend fun goToRoot() {
        if (stack.size > 1) {
            while (stack.size > 1) {
                stack.pop()
            }

            if (mNodeActivity != null) {
                withContext(Dispatchers.Main) {
                    removeAllViews()
                    addView(stack.peek())
                    if (stack.size > 0) {
                        stack.peek().onResume()
                    }
                }
            }
        }
    }

    override suspend fun onResume() {
        super.onResume()

        // Loaded is set before the top page is resumed, so a push made from inside that call also
        // resumes its view.
        loaded.set(true)

        if (stack.size > 0) {
            stack.peek().onResume()
        }

        if (navbar != null) {
            navbar!!.containerView?.onResume()
        }
    }

    override suspend fun onPause() {
        super.onPause()
        loaded.set(false)

        if (stack.size > 0) {
            stack.peek().onPause()
        }

        if (navbar != null) {
            navbar!!.containerView?.onPause()
        }
    }

    override suspend fun onDestroy() {
        super.onDestroy()
        if (stack.size > 0) {
            stack.peek().onDestroy()
        }
    }

    override suspend fun onBackPressed(): Boolean {
        if (stack.size > 0) {
            val n = stack.peek()
            // The top page handles the back press first; only if it declines is it popped.
            if (n.onBackPressed()) {
                return true
            }
        }
        return pop()
    }

    override suspend fun orientationChanged(isLandscape: Boolean) {
        super.orientationChanged(isLandscape)

        // Every page, hidden ones included, is told about the rotation.
        for (n in stack) {
            n.orientationChanged(isLandscape)
        }
    }

    override suspend fun updateNode() {
        if (stack.size > 0) {
            stack.peek().updateNode()
        }
    }

    /**
     * An empty stack returns an empty JSON object.
     */
    override fun getData(): JSON = if (stack.size > 0) {
            stack.peek().getData()
        } else {
            JSON("{}")
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (stack.size > 0) {
            stack.peek().onActivityResult(requestCode, resultCode, data)
        }
    }

    override suspend fun hideDisableOverlay() {
        super.hideDisableOverlay()
        if (stack.size > 0) {
            stack.peek().hideDisableOverlay()
        }
    }

    override suspend fun submitForm(params: String) {
        if (stack.size > 0) stack.peek().submitForm(params)
    }

    override suspend fun dataUpdated() {
        if (stack.size > 0) {
            stack.peek().dataUpdated()
        }

        // Notify all form layers of the navbar container
        val formLayers = ArrayList<FormLayerView>()
        navbarContainer?.getFormLayers(formLayers)
        for (l in formLayers) {
            l.dataUpdated()
        }
    }
}
