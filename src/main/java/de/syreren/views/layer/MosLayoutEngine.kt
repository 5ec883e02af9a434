/*
 * Turns a layer's declarative constraints into FrameLayout.LayoutParams for its view.
 * addConstraints must run first: it parses position, size and aspect-ratio constraints once into
 * edge slots, size constraints, a ratio and full-width or full-height flags. layout() then
 * resolves width, height, margins and gravity, and reports whether any layout parameter changed.
 * Positions may name other layers; those are resolved by recursively asking the other layer's
 * engine through the getEffective methods, passing a list of calling engines that is used to break
 * cycles. Content sizes reported through the setters feed wrap-content sizes, content ratios and
 * fallback sizes, and ask the container to lay out again.
 */
package de.syreren.views.layer

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.orhanobut.logger.Logger
import de.syreren.layers.Layer
import de.syreren.layers.LayerConstraint
import de.syreren.layers.enums.LayerConstraintType
import de.syreren.layers.subLayer.InsertLayer
import de.syreren.utils.SystemHelper
import de.syreren.utils.UnitSize
import de.syreren.views.layer.form.TextBoxLayerView
import de.syreren.views.layer.views.InsetModel
import de.syreren.views.layer.views.OverlayView
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt

/**
 * Coordinates used throughout: a left or top value is the distance of that edge from the parent's
 * left or top. A right value is the right edge's x minus the parent width, so it is usually
 * negative: with parentWidth 400, a right edge at x 370 is stored as -30, and layout() writes
 * rightMargin 30. A bottom value is measured the same way from the parent's bottom, so anchoring
 * to "s" with margin 0 gives minus the bottom inset. The width between both sides is parentWidth -
 * left + right.
 */
class MosLayoutEngine(
    private val view: LayerView,
    internal val layer: Layer
) {

    /**
     * Width last settled by layout(): the parent width for fullWidth, otherwise an explicit,
     * ratio-derived or effective width.
     */
    var lastWidth = 0
        private set

    /**
     * Height last settled by layout(); for fullHeight it is the height between the insets the
     * layer respects.
     */
    var lastHeight = 0
        private set

    private var lastMarginLeft = 0

    /**
     * Horizontal edge slots, filled by addPosConstraint from each x value according to the
     * anchor's w or e letter. getLeftMargin prefers the left slot over the centre slot.
     */
    private var leftPosition: MosPosConstraint? = null

    /**
     * Right-edge constraint; its margin is added to a reference measured from the parent's right
     * side, see getRightMargin.
     */
    private var rightPosition: MosPosConstraint? = null

    /**
     * Horizontal-centre constraint; it acts as the left edge minus half the width when no left
     * constraint exists.
     */
    private var midHPosition: MosPosConstraint? = null

    /**
     * Top-edge constraint; for parent references the respected top inset is added to it.
     */
    private var topPosition: MosPosConstraint? = null

    /**
     * Bottom-edge constraint, measured from the parent's bottom including the respected bottom
     * inset.
     */
    private var bottomPosition: MosPosConstraint? = null

    /**
     * Vertical-centre constraint; it acts as the top edge minus half the height when no top
     * constraint exists.
     */
    private var midVPosition: MosPosConstraint? = null

    /**
     * Explicit width from a size constraint: a pixel value, or, when sizePercent is set, a factor
     * applied to the relative layer's effective width or to the parent width.
     */
    private var width: MosSizeConstraint? = null

    /**
     * Explicit height, read the same way as width but against heights.
     */
    private var height: MosSizeConstraint? = null

    /**
     * Applied to the view on every layout() call; it does not enter any size or margin
     * calculation.
     */
    var rotation = 0f

    /**
     * Width divided by height: width = height * ratio and height = width / ratio. Null or 0.0
     * means no ratio-based size is derived.
     */
    private var ratio: Double? = null

    /**
     * When set, ratio is recomputed from the reported content size instead of a fixed number.
     */
    private var ratioFromContent = false

    /**
     * Layer spans the whole parent width with zero margins. Set for InsertLayer, for layers
     * without constraints, for a "100%" width without relativeTo, or when left and right are both
     * pinned to the parent's edges with margin 0.
     */
    private var fullWidth = false

    /**
     * Height counterpart of fullWidth; the layer fills the parent between the insets it respects.
     */
    private var fullHeight = false

    /**
     * Set whenever a computed value depended on the parent size or on another layer. The setter is
     * private and no method here sets it back to false, so it stays true for the engine's life.
     */
    var externallyDependency = false
        private set

    /**
     * Set when this engine is evaluated with a caller list that holds another engine, which
     * happens while another layer's geometry is resolved through this one. Like
     * externallyDependency it is never cleared here.
     */
    var hasExternalDependencies = false
        private set

    /**
     * Guards addConstraints so the constraint list is parsed only once.
     */
    private var constraintsAdded = false

    /**
     * Recomputed on every addConstraints call: true for an explicit width, for both a left and a
     * right edge, or for one of those edges plus a ratio. layout() uses it to decide whether text
     * and container views wrap their content.
     */
    var widthDefined = false

    /**
     * Height counterpart of widthDefined, built from the height constraint, top and bottom edges
     * and the ratio.
     */
    var heightDefined = false

    /**
     * True until the first layout() call.
     */
    var isNew = true
        private set

    private var widthFromParent = false

    private var heightFromParent = false

    /**
     * Width override checked in getWidth right after fullWidth, so it beats size constraints and
     * edges but not a full-width layer.
     */
    var setWidth: Int? = null

    /**
     * Height override, checked in getHeight right after fullHeight.
     */
    var setHeight: Int? = null

    /**
     * Last reported content width; -1 until reported. Every reader uses only values above 0, so 0
     * and -1 both count as unknown.
     */
    private val contentWidth = AtomicInteger(-1)

    /**
     * Last reported content height, with the same -1 start and the same above-zero rule as
     * contentWidth.
     */
    private val contentHeight = AtomicInteger(-1)

    // Any caller other than this engine means the layout depends on another layer.
    private fun checkIfHasExternalDependencies(callers: List<MosLayoutEngine>) {
        // Once set, the caller list no longer needs scanning.
        if (hasExternalDependencies) return
        if (callers.firstOrNull { it != this } != null) {
            hasExternalDependencies = true
        }
    }


    /**
     * Returns the x of the point named by a position constraint: the anchor point on the parent or
     * on the relative layer plus the constraint's margin, scaled by parentWidth when percent. For
     * a parent reference, w gives 0, e gives parentWidth and any other anchor the centre;
     * relativeAnchor "n", margin 10 and parentWidth 400 give 210. For a layer reference, the
     * relative layer's matching edge comes from its getEffectiveLeftMargin.
     */
    private fun getLeftMarginOfPosition(
        position: MosPosConstraint,
        parentWidth: Int,
        parentHeight: Int,
        fullTopInset: Int,
        fullBottomInset: Int,
        topInset: Int,
        bottomInset: Int,
        layersByName: Map<String, LayerView>,
        callers: List<MosLayoutEngine>,
        fullRelease: Boolean
    ): Int {
        checkIfHasExternalDependencies(callers)
        // A null relativeTo, or a name that no layer in the map carries, falls back to the parent.
        val relative = layersByName[position.relativeTo]?.layoutEngine
        if (relative == null) {
            widthFromParent = true
            val relativeMarginTo = when {
                position.relativeAnchor.contains("w") -> 0
                position.relativeAnchor.contains("e") -> parentWidth
                else -> parentWidth / 2
            }
            // Only an absolute offset from the parent's west edge stays independent of the parent
            // width; a percent margin or an east or centre anchor marks the result as parent
            // dependent.
            if (position.percent || !position.relativeAnchor.contains("w")) {
                externallyDependency = true
            }
            // When fullRelease is requested, as other layers do through getEffectiveLeftMargin, a
            // hidden layer drops its own margin and collapses onto its anchor point.
            val posMargin = if (fullRelease && view.currentlyHidden()) {
                0
            } else {
                (if (position.percent) {
                    (position.margin * parentWidth)
                } else {
                    position.margin
                }).roundToInt()
            }
            return relativeMarginTo + posMargin
        }
        externallyDependency = true
        // A relative layer already on the caller list means a cycle; it is logged and 0 is used
        // instead of recursing without end.
        if (callers.contains(relative)) {
            Logger.e("Cyclic dependencies!")
            return 0
        }
        // This engine joins the caller list before recursing, so a path that leads back to it is
        // caught as a cycle.
        val newCallers = callers + this
        val posMargin = if (fullRelease && view.currentlyHidden()) {
            0
        } else {
            (if (position.percent) {
                (position.margin * parentWidth)
            } else {
                position.margin
            }).roundToInt()
        }
        // getHorizontalPosition turns the relative anchor into START, MIDDLE or END, so the
        // relative layer reports the x of that edge.
        return posMargin + relative.getEffectiveLeftMargin(
            parentWidth,
            parentHeight,
            fullTopInset,
            fullBottomInset,
            topInset,
            bottomInset,
            layersByName,
            newCallers,
            getHorizontalPosition(position.relativeAnchor)
        )
    }

    /**
     * Resolves the left margin from the left constraint, or from the centre constraint minus half
     * the width, and returns null when neither exists. The width for centring comes from getWidth
     * with fringe set, so a ratio, the right edge or the content size can supply it; it is 0 when
     * still unknown. A centre at 200 with width 100 gives 150.
     */
    private fun getLeftMargin(
        parentWidth: Int,
        parentHeight: Int,
        fullTopInset: Int,
        fullBottomInset: Int,
        topInset: Int,
        bottomInset: Int,
        layersByName: Map<String, LayerView>,
        callers: List<MosLayoutEngine>,
        fullRelease: Boolean = false
    ): Int? {
        checkIfHasExternalDependencies(callers)
        // Left beats centre when both slots are filled.
        val pos = this.leftPosition ?: this.midHPosition ?: return null
        val middle = pos == this.midHPosition
        val width =
            if (middle) getWidth(
                parentWidth,
                parentHeight,
                fullTopInset,
                fullBottomInset,
                topInset,
                bottomInset,
                layersByName,
                callers,
                fringe = true
            )
                ?: 0 else 0
        // Integer half: a width of 101 gives an offset of 50.
        val offset = width / 2
        return getLeftMarginOfPosition(
            pos,
            parentWidth,
            parentHeight,
            fullTopInset,
            fullBottomInset,
            topInset,
            bottomInset,
            layersByName,
            callers,
            fullRelease
        ) - offset
    }

    /**
     * Returns the right edge as an offset from the parent's right edge, or null without a right
     * constraint. For a parent reference the anchor offset is subtracted from the margin: e gives
     * 0, w gives parentWidth, others half of it. relativeAnchor "w", margin 10 and parentWidth 400
     * give -390, a right edge at x 10.
     */
    private fun getRightMargin(
        parentWidth: Int,
        parentHeight: Int,
        fullTopInset: Int,
        fullBottomInset: Int,
        topInset: Int,
        bottomInset: Int,
        layersByName: Map<String, LayerView>,
        callers: List<MosLayoutEngine>
    ): Int? {
        checkIfHasExternalDependencies(callers)
        // Only the right slot counts here; a centre constraint never yields a right margin.
        val right = this.rightPosition ?: return null
        val relative = layersByName[right.relativeTo]?.layoutEngine
        if (relative == null) {
            widthFromParent = true
            val relativeMarginTo = when {
                right.relativeAnchor.contains("e") -> 0
                right.relativeAnchor.contains("w") -> parentWidth
                else -> parentWidth / 2
            }
            // Anchoring to the parent's east edge with an absolute margin does not mark parent
            // dependence; any other case does.
            if (right.percent || !right.relativeAnchor.contains("e")) {
                externallyDependency = true
            }
            val posMargin = (if (right.percent) (right.margin * parentWidth) else right.margin).roundToInt()
            return posMargin - relativeMarginTo
        }
        if (callers.contains(relative)) {
            Logger.e("Cyclic dependencies!")
            return 0
        }
        externallyDependency = true
        val newCallers = callers + this
        val posMargin = (if (right.percent) right.margin * parentWidth else right.margin).roundToInt()
        // For a layer reference the margin is added to the relative layer's edge, which
        // getEffectiveRightMargin also expresses as an offset from the parent's right.
        return posMargin + relative.getEffectiveRightMargin(
            parentWidth,
            parentHeight,
            fullTopInset,
            fullBottomInset,
            topInset,
            bottomInset,
            layersByName,
            newCallers,
            getHorizontalPosition(right.relativeAnchor)
        )
    }

    /**
     * Returns the width this layer fixes for itself, or null. Order: fullWidth gives parentWidth,
     * then setWidth, then a size constraint, which is absolute or a factor of the relative layer's
     * effective width or of parentWidth. Without a size, only fringe mode, used when centring
     * needs a width, looks further: height times ratio, a width mirrored around the centre from
     * the right edge, or the content width.
     */
    private fun getWidth(
        parentWidth: Int,
        parentHeight: Int,
        fullTopInset: Int,
        fullBottomInset: Int,
        topInset: Int,
        bottomInset: Int,
        layersByName: Map<String, LayerView>,
        callers: List<MosLayoutEngine>,
        fringe: Boolean = false
    ): Int? {
        checkIfHasExternalDependencies(callers)
        if (fullWidth) return parentWidth
        setWidth?.let { width ->
            externallyDependency = true
            return width
        }
        val widthInfo = this.width
        // A missing width constraint and a constraint without a size are handled alike.
        if (widthInfo?.size == null) {
            val midHPos = this.midHPosition
            val contentWidthValue = contentWidth.get()
            // Without fringe, an unsized layer gets its width elsewhere, from edges, ratio or
            // content in getEffectiveWidth and layout().
            if (!fringe) {
                return null
            } else {
                val ratioValue = ratio
                if (ratioValue != null && ratioValue != 0.0) {
                    // withRatio = false keeps getEffectiveHeight from asking for the width through
                    // the ratio again, which would lead back here.
                    val height =
                        getEffectiveHeight(
                            parentWidth,
                            parentHeight,
                            fullTopInset,
                            fullBottomInset,
                            topInset,
                            bottomInset,
                            layersByName,
                            callers,
                            withRatio = false
                        )
                    // A height of 0 or less, for example from a hidden layer, gives no ratio width
                    // and the next fallback is tried.
                    if (height > 0) {
                        return (height * ratioValue).roundToInt()
                    }
                }
                // Adding this engine to the caller list lets a relative layer detect a cycle back
                // to it.
                val rightMarginValue = getRightMargin(parentWidth, parentHeight, fullTopInset, fullBottomInset, topInset, bottomInset, layersByName, callers + this)
                return when {
                    // With a centre and a right edge, the width is twice the distance between
                    // them. Without a relative engine the centre is the parent's middle:
                    // parentWidth 400 and right -100 (edge at x 300) give 400 + (-200) = 200,
                    // spanning 100 to 300.
                    midHPos != null && rightMarginValue != null -> {
                        val otherLayer = layersByName[midHPos.relativeTo]
                        val otherLayoutEngine = otherLayer?.layoutEngine
                        if (otherLayoutEngine != null) {
                            // The centre is taken as the relative layer's middle x.
                            val otherLeft = otherLayoutEngine.getEffectiveLeftMargin(parentWidth, parentHeight, fullTopInset, fullBottomInset, topInset, bottomInset, layersByName, callers + this, MIDDLE)
                            val centerWidth = parentWidth + (rightMarginValue - otherLeft)
                            centerWidth * 2
                        } else {
                            parentWidth + rightMarginValue * 2
                        }
                    }
                    // The content width is the last fallback; -1 or 0 gives null.
                    contentWidthValue > 0 -> {
                        contentWidthValue
                    }
                    else -> {
                        null
                    }
                }
            }
        } else if (widthInfo.sizePercent) {
            // A percent size always depends on a size outside this layer.
            externallyDependency = true
            val relative = layersByName[widthInfo.sizeRelative]?.layoutEngine
            if (relative != null) {
                if (callers.contains(relative)) {
                    Logger.e("Cyclic dependencies!")
                    return 0
                }
                val newCallers = callers + relative
                return (widthInfo.size!! * relative.getEffectiveWidth(
                    parentWidth,
                    parentHeight,
                    fullTopInset,
                    fullBottomInset,
                    topInset,
                    bottomInset,
                    layersByName,
                    newCallers
                )).roundToInt()
            } else {
                // No relative layer: the factor applies to the parent width, so 0.5 with
                // parentWidth 400 gives 200.
                return (widthInfo.size!! * parentWidth).roundToInt()
            }
        } else {
            // Absolute size, rounded to whole pixels.
            return widthInfo.size!!.roundToInt()
        }
    }

    /**
     * Returns the x of this layer's START, MIDDLE or END edge as other layers see it. With a left
     * or centre constraint it is that margin plus 0, half or all of the effective width; with only
     * a right constraint it is parentWidth + right minus all, half or none of it; without either
     * it is 0. Left 50, width 100 and MIDDLE give 100.
     */
    private fun getEffectiveLeftMargin(
        parentWidth: Int,
        parentHeight: Int,
        fullTopInset: Int,
        fullBottomInset: Int,
        topInset: Int,
        bottomInset: Int,
        layersByName: Map<String, LayerView>,
        callers: List<MosLayoutEngine>,
        position: Int
    ): Int {
        checkIfHasExternalDependencies(callers)
        // A full-width layer starts at x 0, so its edges are 0, half the width and the width.
        if (fullWidth) {
            return when (position) {
                END -> getEffectiveWidth(parentWidth, parentHeight, fullTopInset, fullBottomInset, topInset, bottomInset, layersByName, callers, fullRelease = true)
                MIDDLE -> getEffectiveWidth(parentWidth, parentHeight, fullTopInset, fullBottomInset, topInset, bottomInset, layersByName, callers, fullRelease = true) / 2
                else -> 0
            }
        }
        // The left or centre edge wins; the right edge is used only when neither exists.
        // fullRelease makes a hidden layer's width 0 and drops its own margin.
        return getLeftMargin(parentWidth, parentHeight, fullTopInset, fullBottomInset, topInset, bottomInset, layersByName, callers, fullRelease = true)?.let { leftMargin ->
            when (position) {
                END -> getEffectiveWidth(parentWidth, parentHeight, fullTopInset, fullBottomInset, topInset, bottomInset, layersByName, callers, fullRelease = true)
                MIDDLE -> getEffectiveWidth(parentWidth, parentHeight, fullTopInset, fullBottomInset, topInset, bottomInset, layersByName, callers, fullRelease = true) / 2
                else -> 0
            } + leftMargin
        } ?: getRightMargin(parentWidth, parentHeight, fullTopInset, fullBottomInset, topInset, bottomInset, layersByName, callers)?.let { rightMargin ->
            when (position) {
                START -> getEffectiveWidth(parentWidth, parentHeight, fullTopInset, fullBottomInset, topInset, bottomInset, layersByName, callers, fullRelease = true)
                MIDDLE -> getEffectiveWidth(parentWidth, parentHeight, fullTopInset, fullBottomInset, topInset, bottomInset, layersByName, callers, fullRelease = true) / 2
                else -> 0
            }.let { parentWidth + rightMargin - it }
        }
            ?: 0
    }

    /**
     * Mirror of getEffectiveLeftMargin: returns the requested edge as an offset from the parent's
     * right, the edge's x minus parentWidth. With a right constraint, START subtracts the whole
     * width and MIDDLE half of it; with only a left edge, the offset is left plus 0, half or all
     * of the width, minus parentWidth. parentWidth 400, left 50, width 100 and END give -250, an
     * edge at x 150.
     */
    private fun getEffectiveRightMargin(
        parentWidth: Int,
        parentHeight: Int,
        fullTopInset: Int,
        fullBottomInset: Int,
        topInset: Int,
        bottomInset: Int,
        layersByName: Map<String, LayerView>,
        callers: List<MosLayoutEngine>,
        position: Int
    ): Int {
        checkIfHasExternalDependencies(callers)
        // A hidden layer ignores the requested position and reports a single edge: its right edge
        // if it has a right constraint, else its left edge, else minus its width. The width here
        // uses fullRelease false, so hiding does not turn it into 0.
        if (view.currentlyHidden()) {
            val effectiveWidth =
                getEffectiveWidth(
                    parentWidth,
                    parentHeight,
                    fullTopInset,
                    fullBottomInset,
                    topInset,
                    bottomInset,
                    layersByName,
                    callers,
                    fullRelease = false
                )
            if (fullWidth) {
                // For a hidden full-width layer this is -parentWidth, the parent's left side.
                return -effectiveWidth
            }
            getRightMargin(
                parentWidth,
                parentHeight,
                fullTopInset,
                fullBottomInset,
                topInset,
                bottomInset,
                layersByName,
                callers
            )?.let { rightMargin ->
                return rightMargin
            }
            getLeftMargin(
                parentWidth,
                parentHeight,
                fullTopInset,
                fullBottomInset,
                topInset,
                bottomInset,
                layersByName,
                callers
            )?.let { leftMargin ->
                return leftMargin - parentWidth
            }
            return -effectiveWidth
        }
        // Full width: START sits at x 0 (offset minus the width), MIDDLE at half of it, END at the
        // parent's right (offset 0).
        if (fullWidth) {
            return -when (position) {
                START -> getEffectiveWidth(
                    parentWidth,
                    parentHeight,
                    fullTopInset,
                    fullBottomInset,
                    topInset,
                    bottomInset,
                    layersByName,
                    callers,
                    fullRelease = true
                )
                MIDDLE -> getEffectiveWidth(
                    parentWidth,
                    parentHeight,
                    fullTopInset,
                    fullBottomInset,
                    topInset,
                    bottomInset,
                    layersByName,
                    callers,
                    fullRelease = true
                ) / 2
                else -> 0
            }
        }
        // Right edge first, then the left or centre edge; without either the result is 0.
        return getRightMargin(
            parentWidth,
            parentHeight,
            fullTopInset,
            fullBottomInset,
            topInset,
            bottomInset,
            layersByName,
            callers
        )?.let { rightMargin ->
            rightMargin - when (position) {
                START -> getEffectiveWidth(
                    parentWidth,
                    parentHeight,
                    fullTopInset,
                    fullBottomInset,
                    topInset,
                    bottomInset,
                    layersByName,
                    callers,
                    fullRelease = true
                )
                MIDDLE -> getEffectiveWidth(
                    parentWidth,
                    parentHeight,
                    fullTopInset,
                    fullBottomInset,
                    topInset,
                    bottomInset,
                    layersByName,
                    callers,
                    fullRelease = true
                ) / 2
                else -> 0
            }
        }
            ?: getLeftMargin(
                parentWidth,
                parentHeight,
                fullTopInset,
                fullBottomInset,
                topInset,
                bottomInset,
                layersByName,
                callers
            )?.let { leftMargin ->
                -((parentWidth - leftMargin) - when (position) {
                    // Measured from a left edge, START needs no width, MIDDLE half of it and END
                    // all of it.
                    START -> 0
                    MIDDLE -> getEffectiveWidth(
                        parentWidth,
                        parentHeight,
                        fullTopInset,
                        fullBottomInset,
                        topInset,
                        bottomInset,
                        layersByName,
                        callers,
                        fullRelease = true
                    ) / 2
                    else -> getEffectiveWidth(
                        parentWidth,
                        parentHeight,
                        fullTopInset,
                        fullBottomInset,
                        topInset,
                        bottomInset,
                        layersByName,
                        callers,
                        fullRelease = true
                    )
                })
            }
            ?: 0
    }

    /**
     * Returns a width for any layer and never null: 0 when hidden and fullRelease is set, else the
     * width from getWidth, else the span between left and right edges, else height times ratio,
     * else the content width, else 0. Every call marks the engine as externally dependent.
     * parentWidth 400, left 50 and right -30 give 320.
     */
    private fun getEffectiveWidth(
        parentWidth: Int,
        parentHeight: Int,
        fullTopInset: Int,
        fullBottomInset: Int,
        topInset: Int,
        bottomInset: Int,
        layersByName: Map<String, LayerView>,
        callers: List<MosLayoutEngine>,
        withRatio: Boolean = true,
        fullRelease: Boolean = true
    ): Int {
        checkIfHasExternalDependencies(callers)
        externallyDependency = true
        // Dependents see a hidden layer as zero wide; getEffectiveRightMargin passes fullRelease
        // false to get its real width.
        if ((fullRelease) && view.currentlyHidden()) {
            return 0
        }
        getWidth(
            parentWidth,
            parentHeight,
            fullTopInset,
            fullBottomInset,
            topInset,
            bottomInset,
            layersByName,
            callers
        )?.let { width ->
            return width
        }
        val leftMargin =
            getLeftMargin(
                parentWidth,
                parentHeight,
                fullTopInset,
                fullBottomInset,
                topInset,
                bottomInset,
                layersByName,
                callers
            )
        val rightMargin =
            getRightMargin(
                parentWidth,
                parentHeight,
                fullTopInset,
                fullBottomInset,
                topInset,
                bottomInset,
                layersByName,
                callers
            )
        // Both edges known: width = right edge x - left x.
        if (leftMargin != null && rightMargin != null) {
            return parentWidth - leftMargin + rightMargin
        }
        // withRatio is false when the height methods ask for a width through the ratio, which
        // stops the width and height lookups from calling each other in turn.
        if (withRatio) {
            val ratioValue = ratio
            if (ratioValue != null && ratioValue != 0.0) {
                val height =
                    getEffectiveHeight(
                        parentWidth,
                        parentHeight,
                        fullTopInset,
                        fullBottomInset,
                        topInset,
                        bottomInset,
                        layersByName,
                        callers,
                        withRatio = false
                    )
                if (height > 0) {
                    return (height * ratioValue).roundToInt()
                }
            }
        }
        // An unreported (-1) or zero content width falls through to 0.
        val contentWidthValue = contentWidth.get()
        return if (contentWidthValue > 0) {
            contentWidthValue
        } else {
            0
        }
    }

    /**
     * Vertical counterpart of getLeftMarginOfPosition. For parent references the anchor point is
     * 0, parentHeight or its half, and topInset is added so the position starts below an inset the
     * layer respects; anchor "s", parentHeight 600, topInset 24 and margin -40 give 584. Relative
     * layers supply their edge through getEffectiveTopMargin, which applies that layer's own inset
     * rules.
     */
    private fun getTopMarginOfPosition(
        position: MosPosConstraint,
        parentWidth: Int,
        parentHeight: Int,
        fullTopInset: Int,
        fullBottomInset: Int,
        topInset: Int,
        layersByName: Map<String, LayerView>,
        callers: List<MosLayoutEngine>,
        fullRelease: Boolean
    ): Int {
        checkIfHasExternalDependencies(callers)
        val relative = layersByName[position.relativeTo]?.layoutEngine
        if (relative == null) {
            heightFromParent = true
            val relativeMarginTo =
                (when {
                    position.relativeAnchor.contains("n") -> 0
                    position.relativeAnchor.contains("s") -> parentHeight
                    else -> parentHeight / 2
                }) + topInset
            // Only an absolute offset from the parent's north edge stays independent of the parent
            // height.
            if (position.percent || !position.relativeAnchor.contains("n")) {
                externallyDependency = true
            }
            val posMargin = if (fullRelease && view.currentlyHidden()) {
                0
            } else {
                (if (position.percent) (position.margin * parentHeight) else position.margin).roundToInt()
            }
            return relativeMarginTo + posMargin
        }
        // On a cycle the log lists every engine on the caller list, then 0 is used.
        if (callers.contains(relative)) {
            Logger.e("Cyclic dependencies of ${layer.name} to ${relative.layer.name}!" + callers.joinToString(separator = "") { "\nCallerStack: ${it.layer.name}" })
            return 0
        }
        externallyDependency = true
        val newCallers = callers + this
        val posMargin = if (fullRelease && view.currentlyHidden()) {
            0
        } else {
            (if (position.percent) (position.margin * parentHeight) else position.margin).roundToInt()
        }
        // getVerticalPosition picks the relative layer's top, centre or bottom edge from the
        // relative anchor.
        return posMargin + relative.getEffectiveTopMargin(
            parentWidth,
            parentHeight,
            fullTopInset,
            fullBottomInset,
            layersByName,
            newCallers,
            getVerticalPosition(position.relativeAnchor)
        )
    }

    /**
     * Top edge from the top constraint, or from the centre constraint minus half of the fringe
     * height; null when neither exists. bottomInset only reaches the height lookup.
     */
    private fun getTopMargin(
        parentWidth: Int,
        parentHeight: Int,
        fullTopInset: Int,
        fullBottomInset: Int,
        topInset: Int,
        bottomInset: Int,
        layersByName: Map<String, LayerView>,
        callers: List<MosLayoutEngine>,
        fullRelease: Boolean = false
    ): Int? {
        checkIfHasExternalDependencies(callers)
        // Top beats centre when both slots are filled.
        val pos = this.topPosition ?: this.midVPosition ?: return null
        val middle = pos == this.midVPosition
        val height =
            if (middle) getHeight(
                parentWidth,
                parentHeight,
                fullTopInset,
                fullBottomInset,
                topInset,
                bottomInset,
                layersByName,
                callers,
                fringe = true
            )
                ?: 0 else 0
        val offset = height / 2
        return getTopMarginOfPosition(
            pos,
            parentWidth,
            parentHeight,
            fullTopInset,
            fullBottomInset,
            topInset,
            layersByName,
            callers,
            fullRelease
        ) - offset
    }

    /**
     * Bottom edge as an offset from the parent's bottom, or null without a bottom constraint. For
     * parent references the anchor offset (0 for s, parentHeight for n, half otherwise) plus
     * bottomInset is subtracted from the margin: anchor "s", margin -16 and bottomInset 48 give
     * -64, which layout() writes as bottomMargin 64.
     */
    private fun getBottomMargin(
        parentWidth: Int,
        parentHeight: Int,
        fullTopInset: Int,
        fullBottomInset: Int,
        bottomInset: Int,
        layersByName: Map<String, LayerView>,
        callers: List<MosLayoutEngine>
    ): Int? {
        checkIfHasExternalDependencies(callers)
        // Only the bottom slot counts; a centre constraint never yields a bottom margin.
        val bottom = this.bottomPosition ?: return null
        val relative = layersByName[bottom.relativeTo]?.layoutEngine
        if (relative == null) {
            heightFromParent = true
            val relativeMarginTo = (when {
                bottom.relativeAnchor.contains("s") -> 0
                bottom.relativeAnchor.contains("n") -> parentHeight
                else -> parentHeight / 2
            }) + bottomInset
            // Anchoring to the parent's south edge with an absolute margin does not mark parent
            // dependence.
            if (bottom.percent || !bottom.relativeAnchor.contains("s")) {
                externallyDependency = true
            }
            val posMargin = (if (bottom.percent) (bottom.margin * parentHeight) else bottom.margin).roundToInt()
            return posMargin - relativeMarginTo
        }
        if (callers.contains(relative)) {
            Logger.e("Cyclic dependencies!")
            return 0
        }
        externallyDependency = true
        val newCallers = callers + this
        val posMargin = (if (bottom.percent) (bottom.margin * parentHeight) else bottom.margin).roundToInt()
        // For a layer reference the margin is added to the relative layer's edge, which is also
        // measured from the parent's bottom.
        return posMargin + relative.getEffectiveBottomMargin(
            parentWidth,
            parentHeight,
            fullTopInset,
            fullBottomInset,
            layersByName,
            newCallers,
            getVerticalPosition(bottom.relativeAnchor)
        )
    }

    /**
     * Height counterpart of getWidth with the same order: fullHeight, setHeight, size constraint,
     * then the fringe fallbacks. One more fallback runs even without fringe: with both a top and a
     * centre constraint the height is twice their distance, so a top at 100 and a centre at 150
     * give 100. A distance of 0 or less gives null.
     */
    private fun getHeight(
        parentWidth: Int,
        parentHeight: Int,
        fullTopInset: Int,
        fullBottomInset: Int,
        topInset: Int,
        bottomInset: Int,
        layersByName: Map<String, LayerView>,
        callers: List<MosLayoutEngine>,
        fringe: Boolean = false
    ): Int? {
        checkIfHasExternalDependencies(callers)
        if (fullHeight) return parentHeight
        setHeight?.let { height ->
            externallyDependency = true
            return height
        }
        val heightInfo = this.height
        if (heightInfo?.size == null) {
            val midVPos = this.midVPosition
            // Fringe fallbacks are used when centring needs a height: ratio, a height mirrored
            // around the centre, then the content height.
            if (fringe) {
                val ratioValue = ratio
                if (ratioValue != null && ratioValue != 0.0) {
                    val width =
                        getEffectiveWidth(
                            parentWidth,
                            parentHeight,
                            fullTopInset,
                            fullBottomInset,
                            topInset,
                            bottomInset,
                            layersByName,
                            callers,
                            withRatio = false
                        )
                    if (width > 0) {
                        return (width / ratioValue).roundToInt()
                    }
                }
                val bottomMarginValue =
                    getBottomMargin(parentWidth, parentHeight, fullTopInset, fullBottomInset, bottomInset, layersByName, callers + this)
                // Centre plus bottom: twice the distance from centre to bottom. Without a relative
                // engine the parent's middle is assumed, which works out to parentHeight + 2 *
                // bottom.
                if (midVPos != null && bottomMarginValue != null) {
                    val otherLayer = layersByName[midVPos.relativeTo]
                    val otherLayoutEngine = otherLayer?.layoutEngine
                    return if (otherLayoutEngine != null) {
                        val otherTop =
                            otherLayoutEngine.getEffectiveTopMargin(parentWidth, parentHeight, fullTopInset, fullBottomInset, layersByName, callers + this, MIDDLE)
                        (bottomMarginValue + parentHeight - otherTop) * 2
                    } else {
                        bottomMarginValue * 2 + parentHeight
                    }
                }
                // The content height is a fringe fallback only, and it is tried before the
                // top-and-centre rule.
                val contentHeightValue = contentHeight.get()
                if (contentHeightValue > 0) {
                    return contentHeightValue
                }
            }
            val topPos = this.topPosition
            if (midVPos != null && topPos != null) {
                val top = getTopMarginOfPosition(topPos, parentWidth, parentHeight, fullTopInset, fullBottomInset, topInset, layersByName, callers, fullRelease = true)
                val mid = getTopMarginOfPosition(midVPos, parentWidth, parentHeight, fullTopInset, fullBottomInset, topInset, layersByName, callers, fullRelease = true)
                val dif = mid - top
                // Only a centre below the top edge yields a height.
                if (dif > 0) {
                    return dif * 2
                }
            }
            return null
        } else if (heightInfo.sizePercent) {
            this.externallyDependency = true
            val relative = layersByName[heightInfo.sizeRelative]?.layoutEngine
            if (relative != null) {
                if (callers.contains(relative)) {
                    Logger.e("Cyclic dependencies!")
                    return 0
                }
                val newCallers = callers + relative
                return (heightInfo.size!! * relative.getEffectiveHeight(
                    parentWidth,
                    parentHeight,
                    fullTopInset,
                    fullBottomInset,
                    topInset,
                    bottomInset,
                    layersByName,
                    newCallers
                )).roundToInt()
            } else {
                // No relative layer: the factor applies to the parent height passed in, which
                // layout() gives as the height between the insets.
                return (heightInfo.size!! * parentHeight).roundToInt()
            }
        } else {
            return heightInfo.size!!.roundToInt()
        }
    }

    /**
     * Returns the y of this layer's START, MIDDLE or END edge for other layers. Insets are
     * replaced by 0 on the sides where this layer's overInset flag is true. Hidden layers
     * contribute no height, and through fullRelease their own top margin is dropped.
     */
    private fun getEffectiveTopMargin(
        parentWidth: Int,
        parentHeight: Int,
        fullTopInset: Int,
        fullBottomInset: Int,
        layersByName: Map<String, LayerView>,
        callers: List<MosLayoutEngine>,
        position: Int
    ): Int {
        // These respected insets feed this layer's own margin and height lookups, while the full
        // insets are passed on for layers further along the chain.
        val fullFullTopInset = if (layer.overInsetTop == true) 0 else fullTopInset
        val fullFullBottomInset = if (layer.overInsetBottom == true) 0 else fullBottomInset
        checkIfHasExternalDependencies(callers)
        // Full height: edges at 0, half the height and the height.
        if (fullHeight) {
            return when (position) {
                END -> getEffectiveHeight(parentWidth, parentHeight, fullTopInset, fullBottomInset, fullFullTopInset, fullFullBottomInset, layersByName, callers)
                MIDDLE -> getEffectiveHeight(parentWidth, parentHeight, fullTopInset, fullBottomInset, fullFullTopInset, fullFullBottomInset, layersByName, callers) / 2
                else -> 0
            }
        }
        getTopMargin(parentWidth, parentHeight, fullTopInset, fullBottomInset, fullFullTopInset, fullFullBottomInset, layersByName, callers, fullRelease = true)
            ?.let { topMargin ->
                return topMargin + when (position) {
                    END -> getEffectiveHeight(parentWidth, parentHeight, fullTopInset, fullBottomInset, fullFullTopInset, fullFullBottomInset, layersByName, callers)
                    MIDDLE -> getEffectiveHeight(parentWidth, parentHeight, fullTopInset, fullBottomInset, fullFullTopInset, fullFullBottomInset, layersByName, callers) / 2
                    else -> 0
                }
            }
        // Only a bottom edge: it is turned back into a top-relative y by adding the parent height
        // and the insets the layer respects, then subtracting all, half or none of the height.
        return getBottomMargin(parentWidth, parentHeight, fullTopInset, fullBottomInset, fullFullBottomInset, layersByName, callers)
            ?.let { bottomMargin ->
                return parentHeight + (if (layer.overInsetTop == true) 0 else fullTopInset) + (if (layer.overInsetBottom == true) 0 else fullBottomInset) + bottomMargin - when (position) {
                    START -> getEffectiveHeight(parentWidth, parentHeight, fullTopInset, fullBottomInset, fullFullTopInset, fullFullBottomInset, layersByName, callers)
                    MIDDLE -> getEffectiveHeight(parentWidth, parentHeight, fullTopInset, fullBottomInset, fullFullTopInset, fullFullBottomInset, layersByName, callers) / 2
                    else -> 0
                }
            }
            ?: return 0
    }

    /**
     * Vertical mirror of getEffectiveRightMargin: the requested edge as an offset from the
     * parent's bottom. A hidden layer ignores the position and reports its bottom edge, else its
     * top edge minus parentHeight, else minus its height.
     */
    private fun getEffectiveBottomMargin(
        parentWidth: Int,
        parentHeight: Int,
        fullTopInset: Int,
        fullBottomInset: Int,
        layersByName: Map<String, LayerView>,
        callers: List<MosLayoutEngine>,
        position: Int
    ): Int {
        checkIfHasExternalDependencies(callers)
        val fullFullTopInset = if (layer.overInsetTop == true) 0 else fullTopInset
        val fullFullBottomInset = if (layer.overInsetBottom == true) 0 else fullBottomInset
        // The height here uses fullRelease false, so a hidden layer keeps its real height.
        if (view.currentlyHidden()) {
            val effectiveHeight =
                getEffectiveHeight(
                    parentWidth,
                    parentHeight,
                    fullTopInset,
                    fullBottomInset,
                    fullFullTopInset,
                    fullFullBottomInset,
                    layersByName,
                    callers,
                    fullRelease = false
                )
            if (fullHeight) {
                return -effectiveHeight
            }
            getBottomMargin(
                parentWidth,
                parentHeight,
                fullTopInset,
                fullBottomInset,
                fullFullBottomInset,
                layersByName,
                callers
            )?.let { bottomMargin ->
                return bottomMargin
            }
            getTopMargin(
                parentWidth,
                parentHeight,
                fullTopInset,
                fullBottomInset,
                fullFullTopInset,
                fullFullBottomInset,
                layersByName,
                callers
            )?.let { topMargin ->
                return topMargin - parentHeight
            }
            return -effectiveHeight
        }
        // Full height: START sits at minus the height, MIDDLE at minus half of it, END at 0.
        if (fullHeight) {
            return -when (position) {
                START -> getEffectiveHeight(
                    parentWidth,
                    parentHeight,
                    fullTopInset,
                    fullBottomInset,
                    fullFullTopInset,
                    fullFullBottomInset,
                    layersByName,
                    callers
                )
                MIDDLE -> getEffectiveHeight(
                    parentWidth,
                    parentHeight,
                    fullTopInset,
                    fullBottomInset,
                    fullFullTopInset,
                    fullFullBottomInset,
                    layersByName,
                    callers
                ) / 2
                else -> 0
            }
        }
        // Bottom edge first, then the top or centre edge; without either the result is 0.
        return getBottomMargin(
            parentWidth,
            parentHeight,
            fullTopInset,
            fullBottomInset,
            fullFullBottomInset,
            layersByName,
            callers
        )?.let { bottomMargin ->
            bottomMargin - when (position) {
                START -> getEffectiveHeight(
                    parentWidth,
                    parentHeight,
                    fullTopInset,
                    fullBottomInset,
                    fullFullTopInset,
                    fullFullBottomInset,
                    layersByName,
                    callers
                )
                MIDDLE -> getEffectiveHeight(
                    parentWidth,
                    parentHeight,
                    fullTopInset,
                    fullBottomInset,
                    fullFullTopInset,
                    fullFullBottomInset,
                    layersByName,
                    callers
                ) / 2
                else -> 0
            }
        }
            ?: getTopMargin(
                parentWidth,
                parentHeight,
                fullTopInset,
                fullBottomInset,
                fullFullTopInset,
                fullFullBottomInset,
                layersByName,
                callers
            )?.let { topMargin ->
                -((parentHeight - topMargin) - when (position) {
                    // Measured from a top edge, START needs no height, MIDDLE half of it and END
                    // all of it.
                    START -> 0
                    MIDDLE -> getEffectiveHeight(
                        parentWidth,
                        parentHeight,
                        fullTopInset,
                        fullBottomInset,
                        fullFullTopInset,
                        fullFullBottomInset,
                        layersByName,
                        callers
                    ) / 2
                    else -> getEffectiveHeight(
                        parentWidth,
                        parentHeight,
                        fullTopInset,
                        fullBottomInset,
                        fullFullTopInset,
                        fullFullBottomInset,
                        layersByName,
                        callers
                    )
                })
            }
            ?: 0
    }

    /**
     * Height counterpart of getEffectiveWidth: 0 when hidden and fullRelease is set, else the
     * explicit height, else the span between top and bottom, else width divided by ratio, else the
     * content height, else 0. A width of 300 with ratio 1.5 gives 200 when no edges fix the
     * height.
     */
    private fun getEffectiveHeight(
        parentWidth: Int,
        parentHeight: Int,
        fullTopInset: Int,
        fullBottomInset: Int,
        topInset: Int,
        bottomInset: Int,
        layersByName: Map<String, LayerView>,
        callers: List<MosLayoutEngine>,
        withRatio: Boolean = true,
        fullRelease: Boolean = true
    ): Int {
        checkIfHasExternalDependencies(callers)
        externallyDependency = true
        if ((fullRelease) && view.currentlyHidden()) {
            return 0
        }
        getHeight(
            parentWidth,
            parentHeight,
            fullTopInset,
            fullBottomInset,
            topInset,
            bottomInset,
            layersByName,
            callers
        )?.let { height ->
            return height
        }
        val topMargin =
            getTopMargin(
                parentWidth,
                parentHeight,
                fullTopInset,
                fullBottomInset,
                topInset,
                bottomInset,
                layersByName,
                callers
            )
        val bottomMargin =
            getBottomMargin(
                parentWidth,
                parentHeight,
                fullTopInset,
                fullBottomInset,
                bottomInset,
                layersByName,
                callers
            )
        // Both edges known: height = parentHeight - top + bottom.
        if (topMargin != null && bottomMargin != null) {
            return parentHeight - topMargin + bottomMargin
        }
        // withRatio is false when the width methods ask for a height through the ratio, which
        // stops the mutual lookups here.
        if (withRatio) {
            val ratioValue = ratio
            if (ratioValue != null && ratioValue != 0.0) {
                val width =
                    getEffectiveWidth(
                        parentWidth,
                        parentHeight,
                        fullTopInset,
                        fullBottomInset,
                        topInset,
                        bottomInset,
                        layersByName,
                        callers,
                        withRatio = false
                    )
                if (width > 0) {
                    return (width / ratioValue).roundToInt()
                }
            }
        }
        // An unreported (-1) or zero content height falls through to 0.
        val contentHeightValue = contentHeight.get()
        return if (contentHeightValue > 0) {
            contentHeightValue
        } else {
            0
        }
    }

    /**
     * Stores the measured content size. Only when either value changed does it refresh a
     * content-derived ratio and ask the container to lay out again, so repeated reports of the
     * same size cause no relayout. A content size of 300 x 150 sets ratio 2.0.
     */
    fun setContentSize(contentWidth: Int, contentHeight: Int) {
        if (contentWidth != this.contentWidth.get() || contentHeight != this.contentHeight.get()) {
            this.contentWidth.set(contentWidth)
            this.contentHeight.set(contentHeight)
            if (ratioFromContent && this.contentHeight.get() > 0) {
                // The ratio is updated only for a positive content height, since 0 would make it
                // infinite or NaN.
                ratio = this.contentWidth.get().toDouble() / this.contentHeight.get()
            }
            // Without a container only the stored values change.
            this.view.container?.shouldRelayout()
        }
    }

    // The content size matters unless at least two of width, height and ratio are defined.
    fun isContentRelevant(): Boolean {
        // A content-derived ratio always needs the content size.
        if (ratioFromContent) {
            return true
        }
        return !((ratio != null || widthDefined) && (widthDefined || heightDefined) && (heightDefined || ratio != null))
    }

    /**
     * Updates only the content height. The ratio is refreshed only when width times height is
     * positive, so width 200 and height 100 give 2.0. getAndSet swaps in the new value and returns
     * the old one in a single step, so the change test compares against the value actually
     * replaced.
     */
    @Suppress("unused")
    fun setContentHeight(contentHeight: Int) {
        if (this.contentHeight.getAndSet(contentHeight) != contentHeight) {
            if (ratioFromContent && (contentWidth.get() * this.contentHeight.get() > 0)) {
                ratio = contentWidth.get().toDouble() / this.contentHeight.get()
            }
            this.view.container?.shouldRelayout()
        }
    }

    /**
     * Width counterpart of setContentHeight, with the same positive-product rule for the ratio.
     */
    @Suppress("unused")
    fun setContentWidth(contentWidth: Int) {
        if (this.contentWidth.getAndSet(contentWidth) != contentWidth) {
            if (ratioFromContent && (this.contentWidth.get() * contentHeight.get() > 0)) {
                ratio = this.contentWidth.get().toDouble() / contentHeight.get()
            }
            this.view.container?.shouldRelayout()
        }
    }

    /**
     * Writes the resolved geometry into layoutParams and returns true when width, height, a margin
     * or gravity differs from before. Order: full-size flags, explicit sizes, wrap-content or
     * ratio sizes, recorded last sizes, margins (which may become sizes when the parent wraps), a
     * final ratio pass, then gravity. widthApplied and heightApplied keep a later rule from
     * overriding an earlier one. Every lookup starts with an empty caller list.
     */
    fun layout(
        view: View,
        layoutParams: FrameLayout.LayoutParams,
        insetTop: Int,
        insetBottom: Int,
        parentWidth: Int,
        parentHeight: Int,
        parentWrapWidth: Boolean,
        parentWrapHeight: Boolean,
        layer: LayerView,
        layersByName: Map<String, LayerView>
    ): Boolean {
        isNew = false
        view.rotation = rotation
        var relayout = false
        // With overInsetTop or overInsetBottom the layer ignores that inset: its margin starts at
        // 0 and the available height grows by the inset. parentHeight 800 with insets 24 and 48
        // and neither flag gives parentHeightWithInlay 728.
        val fullFullTopInset = if (this.layer.overInsetTop == true) 0 else insetTop
        val fullFullBottomInset = if (this.layer.overInsetBottom == true) 0 else insetBottom
        val parentHeightWithInlay = parentHeight - fullFullTopInset - fullFullBottomInset

        // An InsetModel child receives exactly the insets the layer extends under; sides where the
        // layer keeps clear of the inset get 0.
        val modelHandler = layer.childModel

        (modelHandler as? InsetModel)?.let { inset ->
            inset.setInsets(insetTop - fullFullTopInset, insetBottom - fullFullBottomInset)
        }

        // Full width uses MATCH_PARENT, or the concrete parent width when the parent wraps its
        // width, which makes the result depend on the parent size.
        if (this.fullWidth) {
            lastWidth = parentWidth
            lastMarginLeft = 0
            if (parentWrapWidth) {
                externallyDependency = true
            }
            val width = if (parentWrapWidth) parentWidth else FrameLayout.LayoutParams.MATCH_PARENT
            if (layoutParams.width != width || layoutParams.leftMargin != 0 || layoutParams.rightMargin != 0) {
                relayout = true
            }
            layoutParams.width = width
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = 0
        }
        // Full height fills the area between the respected insets, using them as top and bottom
        // margins.
        if (this.fullHeight) {
            lastHeight = parentHeightWithInlay
            if (parentWrapHeight) {
                externallyDependency = true
            }
            val height = if (parentWrapHeight) parentHeightWithInlay else FrameLayout.LayoutParams.MATCH_PARENT
            if (layoutParams.height != height || layoutParams.topMargin != fullFullTopInset || layoutParams.bottomMargin != fullFullBottomInset) {
                relayout = true
            }
            layoutParams.height = height
            layoutParams.topMargin = fullFullTopInset
            layoutParams.bottomMargin = fullFullBottomInset
        }
        // widthApplied and heightApplied record which dimension is settled; the full flags settle
        // theirs up front.
        var widthApplied = fullWidth
        // Both dimensions full: nothing else to resolve, and gravity is left as it was.
        if (fullWidth && fullHeight) return relayout


        var heightApplied = fullHeight
        var ratioApplied = false

        // Explicit sizes come first, with parentHeightWithInlay as the parent height; the full
        // insets and the respected insets are passed separately.
        getWidth(
            parentWidth,
            parentHeightWithInlay,
            insetTop,
            insetBottom,
            fullFullTopInset,
            fullFullBottomInset,
            layersByName,
            emptyList()
        )?.let { width ->
            if (!fullWidth) {
                if (layoutParams.width != width) {
                    relayout = true
                }
                layoutParams.width = width
                lastWidth = width
                widthApplied = true
            }
        }

        getHeight(
            parentWidth,
            parentHeightWithInlay,
            insetTop,
            insetBottom,
            fullFullTopInset,
            fullFullBottomInset,
            layersByName,
            emptyList()
        )?.let { height ->
            if (!fullHeight) {
                if (layoutParams.height != height) {
                    relayout = true
                }
                layoutParams.height = height
                lastHeight = height
                heightApplied = true
            }
        }

        // Read once, so every step below uses the same ratio.
        val ratioValue = ratio

        // No explicit width: text and container layers without a width rule or ratio wrap their
        // content, including an OverlayView's inner view; otherwise a ratio with a settled height
        // gives the width.
        if (!widthApplied) {
            if ((layer is TextLayerView || layer is ContainerView) && !this.widthDefined && ratioValue == null) {
                if (layoutParams.width != FrameLayout.LayoutParams.WRAP_CONTENT) {
                    relayout = true
                }
                layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT
                (view as? OverlayView)?.view?.let {
                    val lp = it.layoutParams as ConstraintLayout.LayoutParams
                    if (lp.width != FrameLayout.LayoutParams.WRAP_CONTENT) {
                        lp.width = FrameLayout.LayoutParams.WRAP_CONTENT
                        it.layoutParams = lp
                    }
                }
            } else if (ratioValue != null && heightApplied) {
                // withRatio false returns the height from its own rules only; a height of 200 with
                // ratio 1.5 gives width 300.
                val height =
                    getEffectiveHeight(
                        parentWidth,
                        parentHeightWithInlay,
                        insetTop,
                        insetBottom,
                        fullFullTopInset,
                        fullFullBottomInset,
                        layersByName,
                        emptyList(),
                        withRatio = false
                    )
                if (height > 0) {
                    val width = (height * ratioValue).roundToInt()
                    if (layoutParams.width != width) {
                        relayout = true
                    }
                    layoutParams.width = width
                    lastWidth = width
                    ratioApplied = true
                    widthApplied = true
                }
            }
        }

        // Height counterpart; text-box and grid layers also wrap their height.
        if (!heightApplied) {
            if ((layer is TextLayerView || layer is TextBoxLayerView || layer is GridLayerView || layer is ContainerView) && !this.heightDefined && ratioValue == null) {
                if (layoutParams.height != FrameLayout.LayoutParams.WRAP_CONTENT) {
                    relayout = true
                }
                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
                (view as? OverlayView)?.view?.let {
                    val lp = it.layoutParams as ConstraintLayout.LayoutParams
                    if (lp.height != FrameLayout.LayoutParams.WRAP_CONTENT) {
                        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT
                        it.layoutParams = lp
                    }
                }
            } else if (ratioValue != null && widthApplied) {
                val width = getEffectiveWidth(
                    parentWidth,
                    parentHeightWithInlay,
                    insetTop,
                    insetBottom,
                    fullFullTopInset,
                    fullFullBottomInset,
                    layersByName,
                    emptyList(),
                    withRatio = false
                )
                // A ratio of 0.0 would divide by zero, so no height is derived.
                if (width > 0 && ratioValue != 0.0) {
                    val height = (width / ratioValue).roundToInt()
                    if (layoutParams.height != height) {
                        relayout = true
                    }
                    layoutParams.height = height
                    lastHeight = height
                    ratioApplied = true
                    heightApplied = true
                }
            }
        }

        // Sizes still open are recorded in lastWidth and lastHeight from the effective size,
        // without touching layoutParams.
        if (!widthApplied) {
            val width =
                getEffectiveWidth(
                    parentWidth,
                    parentHeightWithInlay,
                    insetTop,
                    insetBottom,
                    fullFullTopInset,
                    fullFullBottomInset,
                    layersByName,
                    emptyList()
                )
            lastWidth = width
        }

        if (!heightApplied) {
            val height =
                getEffectiveHeight(
                    parentWidth,
                    parentHeightWithInlay,
                    insetTop,
                    insetBottom,
                    fullFullTopInset,
                    fullFullBottomInset,
                    layersByName,
                    emptyList()
                )
            lastHeight = height
        }

        // Margins are set only when not full width; full width already zeroed them.
        if (!fullWidth) {
            val leftMargin = getLeftMargin(
                parentWidth,
                parentHeightWithInlay,
                insetTop,
                insetBottom,
                fullFullTopInset,
                fullFullBottomInset,
                layersByName,
                emptyList()
            )
            // Without a left or centre constraint the previous leftMargin stays in place.
            leftMargin?.let { margin ->
                if (layoutParams.leftMargin != margin) {
                    relayout = true
                }
                lastMarginLeft = margin
                layoutParams.leftMargin = margin
            }
            getRightMargin(
                parentWidth,
                parentHeightWithInlay,
                insetTop,
                insetBottom,
                fullFullTopInset,
                fullFullBottomInset,
                layersByName,
                emptyList()
            )?.let { margin ->
                if (parentWrapWidth) {
                    // In a parent that wraps its width, the right edge is expressed through width
                    // or leftMargin instead of rightMargin. With a left edge the width becomes the
                    // span (parentWidth 400, left 50, right -30 give 320); without one the left
                    // margin comes from the content width or from a width already set.
                    externallyDependency = true
                    if (!widthApplied) {
                        if (leftMargin != null) {
                            val width = parentWidth - leftMargin + margin
                            if (layoutParams.width != width) {
                                relayout = true
                            }
                            layoutParams.width = width
                            widthApplied = true
                        } else {
                            val contentWidthValue = contentWidth.get()
                            if (contentWidthValue > 0) {
                                val firstPart = (parentWidth - contentWidthValue + margin)
                                if (layoutParams.leftMargin != firstPart) {
                                    relayout = true
                                }
                                lastMarginLeft = firstPart
                                layoutParams.leftMargin = firstPart
                            }
                        }
                    } else if (leftMargin == null) {
                        // Places the left edge so the right edge lands at parentWidth + margin:
                        // parentWidth 400, width 100 and right -30 give 270.
                        val marg = parentWidth - layoutParams.width + margin
                        if (layoutParams.leftMargin != marg) {
                            relayout = true
                        }
                        lastMarginLeft = marg
                        layoutParams.leftMargin = marg
                    }
                } else {
                    // Otherwise the right value is negated into rightMargin. With a left edge too,
                    // the width counts as fixed by both edges, which keeps the final ratio pass
                    // from overwriting it.
                    if (layoutParams.rightMargin != -margin) {
                        relayout = true
                    }
                    layoutParams.rightMargin = -margin
                    if (leftMargin != null) {
                        widthApplied = true
                    }
                }
            }
        }
        // Vertical counterpart of the margin handling above; for parent-relative positions the top
        // margin already includes the respected top inset.
        if (!fullHeight) {
            val topMargin = getTopMargin(
                parentWidth,
                parentHeightWithInlay,
                insetTop,
                insetBottom,
                fullFullTopInset,
                fullFullBottomInset,
                layersByName,
                emptyList()
            )
            topMargin?.let { margin ->
                if (layoutParams.topMargin != margin) {
                    relayout = true
                }
                layoutParams.topMargin = margin
            }
            getBottomMargin(
                parentWidth,
                parentHeightWithInlay,
                insetTop,
                insetBottom,
                fullFullBottomInset,
                layersByName,
                emptyList()
            )?.let { margin ->
                if (parentWrapHeight) {
                    // Same wrap handling as the horizontal case, measured against
                    // parentHeightWithInlay.
                    externallyDependency = true
                    if (!heightApplied) {
                        if (topMargin != null) {
                            val height = parentHeightWithInlay - topMargin + margin
                            if (layoutParams.height != height) {
                                relayout = true
                            }
                            layoutParams.height = height
                            heightApplied = true
                        } else {
                            val contentHeightValue = this.contentHeight.get()
                            if (contentHeightValue > 0) {
                                // parentHeightWithInlay 700, content height 100 and bottom -50
                                // give a top margin of 550.
                                val firstPart = (parentHeightWithInlay - contentHeightValue + margin)
                                if (layoutParams.topMargin != firstPart) {
                                    relayout = true
                                }
                                layoutParams.topMargin = firstPart
                            }
                        }
                    } else if (topMargin == null) {
                        val marg = parentHeightWithInlay - layoutParams.height + margin
                        if (layoutParams.topMargin != marg) {
                            relayout = true
                        }
                        layoutParams.topMargin = marg
                    }
                } else {
                    if (layoutParams.bottomMargin != -margin) {
                        relayout = true
                    }
                    layoutParams.bottomMargin = -margin
                    if (topMargin != null) {
                        heightApplied = true
                    }
                }
            }
        }

        // Final ratio pass for sizes that only became known through margins; a side is derived
        // only when the other side is settled and the ratio has not been used yet.
        if (ratioValue != null && !ratioApplied) {
            if (!widthApplied && heightApplied) {
                val height = getEffectiveHeight(
                    parentWidth,
                    parentHeightWithInlay,
                    insetTop,
                    insetBottom,
                    fullFullTopInset,
                    fullFullBottomInset,
                    layersByName,
                    emptyList(),
                    withRatio = false
                )
                if (height > 0) {
                    val width = (height * ratioValue).roundToInt()
                    if (layoutParams.width != width) {
                        relayout = true
                    }
                    layoutParams.width = width
                    lastWidth = width
                    ratioApplied = true
                    widthApplied = true
                }
            }
            // Derives the height from a width settled by margins: width 320 with ratio 1.6 gives
            // 200.
            if (!ratioApplied && !heightApplied && widthApplied) {
                val width = getEffectiveWidth(
                    parentWidth,
                    parentHeightWithInlay,
                    insetTop,
                    insetBottom,
                    fullFullTopInset,
                    fullFullBottomInset,
                    layersByName,
                    emptyList(),
                    withRatio = false
                )
                if (width > 0 && ratioValue != 0.0) {
                    val height = (width / ratioValue).roundToInt()
                    if (layoutParams.height != height) {
                        relayout = true
                    }
                    layoutParams.height = height
                    lastHeight = height
                }
            }
        }

        val currentGravity = layoutParams.gravity
        // Layers fixed only by a right or bottom edge get RIGHT or BOTTOM gravity, so FrameLayout
        // places them by rightMargin or bottomMargin. In a wrapping parent those edges were turned
        // into left or top values above, so LEFT or TOP is kept.
        val gravity = (if (!parentWrapWidth && leftPosition == null && rightPosition != null) Gravity.RIGHT else Gravity.LEFT) or
            (if (!parentWrapHeight && topPosition == null && bottomPosition != null) Gravity.BOTTOM else Gravity.TOP)
        if (currentGravity != gravity) {
            relayout = true
        }
        layoutParams.gravity = gravity
        return relayout
    }

    /**
     * Parses the layer's constraints into this engine once; later calls only recompute
     * widthDefined and heightDefined. InsertLayer and layers without constraints fill the parent.
     * For every other layer, a missing horizontal or vertical position defaults to the parent's
     * top-left with margin 0, so each axis has at least one edge.
     */
    fun addConstraints(systemHelper: SystemHelper) {
        if (!constraintsAdded) {
            // InsertLayer returns early, which also skips the defined-flag update on this first
            // call.
            if (layer is InsertLayer) {
                fullHeight = true
                fullWidth = true
                constraintsAdded = true
                return
            }
            // A layer without constraints also fills the parent, but still passes through the
            // defaults below.
            if (layer.constraints.isEmpty()) {
                fullHeight = true
                fullWidth = true
            }
            layer.constraints.forEach { constraint ->
                when (constraint.type) {
                    LayerConstraintType.pos -> addPosConstraint(constraint, systemHelper)
                    LayerConstraintType.size -> addSizeConstraint(constraint, systemHelper)
                    LayerConstraintType.aspectRatio -> addAspectRationConstraint(constraint)
                    else -> {}
                }
            }
            // Default edges point at the parent's west and north sides with margin 0.
            if (leftPosition == null && rightPosition == null && midHPosition == null) {
                leftPosition = MosPosConstraint("w", null, 0.0, false)
            }
            if (topPosition == null && bottomPosition == null && midVPosition == null) {
                topPosition = MosPosConstraint("n", null, 0.0, false)
            }
            // An edge counts as pinned only when it refers to the parent's matching side with
            // margin exactly 0; pinned left and right make the layer full width, pinned top and
            // bottom full height.
            val isLeft = leftPosition?.let {
                it.relativeTo == null && it.relativeAnchor.contains("w") && it.margin == 0.0
            } ?: false
            val isRight = rightPosition?.let {
                it.relativeTo == null && it.relativeAnchor.contains("e") && it.margin == 0.0
            } ?: false
            val isTop = topPosition?.let {
                it.relativeTo == null && it.relativeAnchor.contains("n") && it.margin == 0.0
            } ?: false
            val isBottom = bottomPosition?.let {
                it.relativeTo == null && it.relativeAnchor.contains("s") && it.margin == 0.0
            } ?: false
            if (isLeft && isRight) {
                fullWidth = true
            }
            if (isTop && isBottom) {
                fullHeight = true
            }
            constraintsAdded = true
        }

        // widthDefined: an explicit width, both a left and a right edge, or one of them plus a
        // fixed or content ratio. A lone centre constraint does not count.
        this.widthDefined = (width != null) || !((leftPosition == null || rightPosition == null) && ((leftPosition == null && rightPosition == null) || !(ratio != null || ratioFromContent)))
        // heightDefined follows the same rule with height, top, bottom and the ratio.
        this.heightDefined = (height != null) || !((topPosition == null || bottomPosition == null) && ((topPosition == null && bottomPosition == null) || !(ratio != null || ratioFromContent)))


    }

    /**
     * Stores the width and height of a size constraint; both share the constraint's relativeTo. A
     * value ending in % is a percent factor. Exactly "100%" without relativeTo sets fullWidth or
     * fullHeight instead and clears the percent flag; getWidth and getHeight return the parent
     * size for it before the stored size is read.
     */
    private fun addSizeConstraint(constraint: LayerConstraint, systemHelper: SystemHelper) {
        val width = constraint.width
        val height = constraint.height
        if (width != null || height != null) {
            if (width != null) {
                var isPercent = width.endsWith("%")
                // relativeTo null or blank both count as the parent here.
                if (constraint.relativeTo.isNullOrBlank() && width == "100%") {
                    fullWidth = true
                    isPercent = false
                }
                this.width = MosSizeConstraint(
                    UnitSize(width, systemHelper).getSize(1.0),
                    isPercent,
                    constraint.relativeTo
                )
            }
            if (height != null) {
                var isPercent = height.endsWith("%")
                if (constraint.relativeTo.isNullOrBlank() && height == "100%") {
                    fullHeight = true
                    isPercent = false
                }
                this.height = MosSizeConstraint(
                    UnitSize(height, systemHelper).getSize(1.0),
                    isPercent,
                    constraint.relativeTo
                )
            }
        }
    }

    /**
     * Splits one pos constraint into a horizontal and a vertical edge constraint that share
     * relativeTo and relativeAnchor. The anchor picks the slot: w left, else e right, else centre;
     * n top, else s bottom, else centre. Anchor and relative anchor default to "nw". A later
     * constraint for the same slot replaces the earlier one.
     */
    private fun addPosConstraint(constraint: LayerConstraint, systemHelper: SystemHelper) {
        val hasX = constraint.x != null
        val hasY = constraint.y != null
        if (hasX || hasY) {
            val anchor = constraint.anchor?.lowercase() ?: "nw"
            val relativeAnchor = constraint.relativeAnchor?.lowercase() ?: "nw"
            val relativeTo = constraint.relativeTo
            val xSize = UnitSize(constraint.x, systemHelper).getSize(1.0)
            val ySize = UnitSize(constraint.y, systemHelper).getSize(1.0)
            // A zero percent value is stored as absolute 0, so it does not mark parent dependence.
            val isXPercent = (constraint.x?.endsWith("%") == true) && xSize != 0.0
            val isYPercent = (constraint.y?.endsWith("%") == true) && ySize != 0.0
            if (hasX) {
                val constraint = MosPosConstraint(relativeAnchor, relativeTo, xSize, isXPercent)
                when {
                    // An anchor naming both w and e lands in the left slot, since w is checked
                    // first.
                    anchor.contains("w") -> {
                        leftPosition = constraint
                    }
                    anchor.contains("e") -> {
                        rightPosition = constraint
                    }
                    else -> {
                        midHPosition = constraint
                    }
                }
            }
            if (hasY) {
                val constraint = MosPosConstraint(relativeAnchor, relativeTo, ySize, isYPercent)
                when {
                    anchor.contains("n") -> {
                        topPosition = constraint
                    }
                    anchor.contains("s") -> {
                        bottomPosition = constraint
                    }
                    else -> {
                        midVPosition = constraint
                    }
                }
            }
        }
    }

    /**
     * A ratio of "content" in any letter case makes the ratio follow the content size. Any other
     * text is parsed as width divided by height, and text that is not a number sets ratio to null.
     */
    private fun addAspectRationConstraint(constraint: LayerConstraint) {
        val ratioString = constraint.ratio ?: return
        if (ratioString.equals("content", ignoreCase = true)) {
            ratioFromContent = true
        } else {
            ratio = ratioString.toDoubleOrNull()
        }
    }

    /**
     * Right extent of the layer with every parent size and inset set to 0: left margin plus
     * explicit width. Parent-relative anchors and percent values collapse to 0, so only absolute
     * offsets, sizes and other layers' positions remain. A missing margin or width counts as 0,
     * and fullRelease drops a hidden layer's own margin.
     */
    fun getMaxX(layersByName: Map<String, LayerView>): Int {
        return (getLeftMargin(
            0,
            0,
            0,
            0,
            0,
            0,
            layersByName,
            emptyList(),
            true
        ) ?: 0) + (getWidth(
            0,
            0,
            0,
            0,
            0,
            0,
            layersByName,
            emptyList()
        ) ?: 0)
    }

    /**
     * Bottom extent computed the same way: top margin plus explicit height, with all parent sizes
     * and insets at 0.
     */
    fun getMaxY(layersByName: Map<String, LayerView>): Int {
        return (getTopMargin(
            0,
            0,
            0,
            0,
            0,
            0,
            layersByName, emptyList(), true
        ) ?: 0) + (getHeight(
            0,
            0,
            0,
            0,
            0,
            0,
            layersByName, emptyList()
        ) ?: 0)
    }

    companion object {
        /**
         * Edge selectors for the getEffective methods: START is the left or top edge, MIDDLE the
         * centre, END the right or bottom edge.
         */
        private const val START = 0

        private const val MIDDLE = 1

        private const val END = 2

        /**
         * Any w means START, e without w means END, neither means MIDDLE; "ne" gives END and "n"
         * gives MIDDLE.
         */
        private fun getHorizontalPosition(ref: String): Int {
            return when {
                !ref.contains("w") -> if (ref.contains("e")) END else MIDDLE
                else -> START
            }
        }

        /**
         * Any n means START, s without n means END, neither means MIDDLE; "sw" gives END and "w"
         * gives MIDDLE.
         */
        private fun getVerticalPosition(ref: String): Int {
            return when {
                !ref.contains("n") -> if (ref.contains("s")) END else MIDDLE
                else -> START
            }
        }

    }
}
