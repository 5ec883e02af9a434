/*
 * Base FrameLayout for views that receive lifecycle and update hooks as suspend functions, with
 * every hook empty so a subclass overrides only the ones it needs. The three constructors match
 * FrameLayout's and each keeps the context it was given.
 */
package de.syreren.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.FrameLayout

import de.syreren.MosView
import de.syreren.enums.ActionType

/// Abstract Class for AF Elements
open class AFAbstract : FrameLayout {
    /**
     * Assigned in every constructor to the same context handed to the superclass.
     */
    private val afContext: Context
    /**
     * Starts as an empty string until a caller assigns it.
     */
    var internalIdentifier: String = ""

    constructor(ctx: Context) : super(ctx) {
        this.afContext = ctx
    }

    constructor(
            ctx: Context,
            set: AttributeSet,
    ) : super(ctx, set) {
        this.afContext = ctx
    }

    constructor(
            ctx: Context,
            set: AttributeSet,
            defStyleAttr: Int,
    ) : super(ctx, set, defStyleAttr) {
        this.afContext = ctx
    }

    open suspend fun onResume() {
    }

    open suspend fun onUpdateBegin(reset: Boolean) {
    }

    open suspend fun onUpdateComplete(mosView: MosView, actionType: ActionType) {
    }

    open suspend fun onUpdateFailed() {
    }

    open suspend fun onPause() {
    }

    open suspend fun onDestroy() {
    }

    /**
     * Default does nothing; skipNavbar defaults to false, so a two-argument call never asks to
     * skip the navbar.
     */
    protected open suspend fun updateNode(
            force: Boolean,
            first: Boolean,
            skipNavbar: Boolean = false
    ) {
    }

    protected open suspend fun updateNode() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?
    ) {

    }
}
