/*
 * Feeds a RecyclerView with SmartListItem rows and, when configured, puts ad slots among them at
 * adOffset and then every adInterval positions. getItemCount, getItemViewType, getItemId and
 * onBindViewHolder each turn an adapter position into a content index with the same ad arithmetic,
 * so they must stay in step. getItemViewType turns the item's layout name into a numeric type.
 * onCreateViewHolder inflates the matching row, or a card variant when itemStyle asks for one.
 * onBindViewHolder then either fills the fixed fields of a SmartListViewHolder or, for type 2,
 * builds a ContainerView from standardLayout and the templated item JSON in a coroutine. The list
 * changes only through update, which diffs by item id. calculateLayeredHeight supplies the minimum
 * height that type 2 holders read when they are created.
 */
package de.syreren.views.layer.smartList

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.R
import de.syreren.TemplateManager
import de.syreren.enums.ScaleType
import de.syreren.evaluable.EvaluateContext
import de.syreren.evaluable.Evaluable
import de.syreren.layers.enums.LayerConstraintType
import de.syreren.layers.subLayer.ImageCruncherComplexConfig
import de.syreren.layers.subLayer.SmartListLayer
import de.syreren.layers.subLayer.Style
import de.syreren.utils.LayerStyleHelper
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.ContainerView

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holders receive the image paddings, scale type, alignment, alpha and cruncher config when they
 * are constructed. These fields must therefore be set before the RecyclerView asks for views, and
 * holders made earlier keep the values they were given.
 */
class SmartListAdapter(
    val activity: MosActivity,
    private val lifecycleOwner: LifecycleOwner,
    val smartList: SmartList,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var offset: Int = 0
    /**
     * Minimum height given to type 2 rows when their holder is created. It stays 0 until
     * calculateLayeredHeight finds a height constraint, and it keeps its old value when a later
     * run finds none.
     */
    private var layoutHeight: Int = 0
    /**
     * Ad containers made in onCreateViewHolder, kept so that onPause and onResume can reach them;
     * rows of every other type are not added here.
     */
    private var containers = mutableListOf<ContainerView>()

    /**
     * Switches the ad arithmetic on; while it is false, adOffset and adInterval are ignored and
     * each position maps straight onto content.
     */
    internal var hasAdUrl: Boolean = false
    /**
     * Adapter position of the first ad slot; when it is null, no ad slot is placed even if
     * hasAdUrl is true.
     */
    internal var adOffset: Int? = null
    /**
     * Distance in positions between ad slots after adOffset; when it is null, only the single slot
     * at adOffset exists. For example, 5 with adOffset 2 gives slots at 2, 7, 12 and so on.
     */
    internal var adInterval: Int? = null

    /**
     * Rows of type 2, 3, 4, 6, 8 and 10 compare this with 1, while types 5, 7 and the default big
     * row compare it with 0. A null value therefore picks the plain layout for the first group and
     * the card layout for the second.
     */
    internal var itemStyle: Int? = null
    internal var imageCruncherConfig: ImageCruncherComplexConfig? = null
    /**
     * Style list resolved per text field in onBindViewHolder; when it is null, no style coroutine
     * runs and no style setter is called on the holder.
     */
    internal var styles: List<Style>? = null
    /**
     * Conditions handed to LayerStyleHelper.getStyle together with styles for each field.
     */
    internal var styleConditions: MutableMap<Style, Evaluable>? = null

    /**
     * Name of the default row layout. It serves as the layout of items that name none, as the
     * layout store key in calculateLayeredHeight, and as the layout built into every type 2 row.
     */
    internal var standardLayout: String? = null
    /**
     * When this is null, onCreateViewHolder returns a holder around an empty View for every type.
     */
    internal var mosView: MosView? = null
    /**
     * Handed to setCellAction only for items that carry JSON.
     */
    internal var cellActions: List<SmartListLayer.CellAction>? = null
    /**
     * Copied for each ad container, and its container is handed to every type 2 row. When it is
     * null, type 1 skips the ad branch and ends at the default big layout.
     */
    internal var layerContext: LayerContext? = null
    /**
     * Fallback image for unread items that carry no unreadImage of their own.
     */
    internal var unreadImage: String? = null
    /**
     * Passed with overlayAlign to styleOverlay for every row that is not type 2.
     */
    internal var overlayColor: Int = 0
    internal var overlayAlign: Int = 0
    internal var centerImageAlpha: Double = 0.0
    internal var imagePaddingTop: Double? = null
    internal var imagePaddingLeft: Double? = null
    internal var imagePaddingBottom: Double? = null
    internal var imageScaleType: ScaleType? = null
    internal var cellActionsAlignment: Int = 0
    /**
     * Name looked up in the backend template store for type 2 rows; the template is applied to
     * each item's JSON before the row is built.
     */
    internal var template: String? = null

    /**
     * Current rows without ad slots. Only update replaces it, and update diffs the new list
     * against this one first.
     */
    var content: List<SmartListItem>? = null
        private set

    init {
        // Stable ids let RecyclerView match rows across changes. getItemId derives them from the
        // item id or the item's own hashCode, and it gives every ad slot 0.
        setHasStableIds(true)
    }

    /**
     * Builds the row view for a type returned by getItemViewType. Each branch returns a
     * SmartListViewHolder except the ad type and the no-mosView case, which return a plain holder.
     * Of the three boolean arguments, only type 4 passes true as the first, only type 10 passes
     * true as the third, and only type 2 passes false as the second.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A local copy lets the mutable property be smart-cast to non-null for the whole method.
        val mosView = mosView

        if (mosView != null) {
            // Type 1 is an ad slot: a full-width frame that starts with zero height, which
            // getAdNode receives together with an empty ContainerView.
            if (viewType == 1) {
                val layerContext = layerContext
                if (layerContext != null) {
                    // Each ad gets its own copy of the context instead of sharing the adapter's
                    // instance.
                    val context = layerContext.copy()
                    val container = ContainerView(context, listOf())
                    val layout = FrameLayout(activity)
                    layout.layoutParams = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0
                    )
                    smartList.getAdNode(container, layout)
                    // Registered so that onPause and onResume reach this ad's container.
                    containers.add(container)
                    return object : RecyclerView.ViewHolder(layout) {}
                }
            }
            // Type 9 has no itemStyle variant; its white rounded background is built in code.
            if (viewType == 9) {
                val inflated =
                    activity.layoutInflater.inflate(
                        R.layout.layer_smart_list_element_small_rounded,
                        parent,
                        false
                    )

                val backgroundDrawable = GradientDrawable()
                // GradientDrawable takes corner radii as x/y pairs in the order top-left,
                // top-right, bottom-right, bottom-left. Here only the bottom-right corner gets 32
                // and the other three get 8, all in pixels.
                backgroundDrawable.cornerRadii =
                    floatArrayOf(8f, 8f, 8f, 8f, 32f, 32f, 8f, 8f)
                backgroundDrawable.setColor(Color.WHITE)

                inflated.background = backgroundDrawable
                return SmartListViewHolder(
                    activity as BaseActivity,
                    lifecycleOwner,
                    smartList,
                    inflated,
                    mosView,
                    false,
                    true,
                    false,
                    imagePaddingTop,
                    imagePaddingLeft,
                    imagePaddingBottom,
                    imageScaleType,
                    cellActionsAlignment,
                    centerImageAlpha,
                    imageCruncherConfig
                )
            }
            if (viewType == 3) {
                // Types 3, 4, 6, 8 and 10 take the card layout only when itemStyle is exactly 1.
                return if (itemStyle == 1) {
                    SmartListViewHolder(
                        activity as BaseActivity,
                        lifecycleOwner,
                        smartList,
                        activity.layoutInflater.inflate(
                            R.layout.layer_smart_list_element_small_card,
                            parent,
                            false
                        ),
                        mosView,
                        false,
                        true,
                        false,
                        imagePaddingTop,
                        imagePaddingLeft,
                        imagePaddingBottom,
                        imageScaleType,
                        cellActionsAlignment,
                        centerImageAlpha,
                        imageCruncherConfig
                    )
                } else {
                    SmartListViewHolder(
                        activity as BaseActivity,
                        lifecycleOwner,
                        smartList,
                        activity.layoutInflater.inflate(
                            R.layout.layer_smart_list_element_small,
                            parent,
                            false
                        ),
                        mosView,
                        false,
                        true,
                        false,
                        imagePaddingTop,
                        imagePaddingLeft,
                        imagePaddingBottom,
                        imageScaleType,
                        cellActionsAlignment,
                        centerImageAlpha,
                        imageCruncherConfig
                    )
                }
            }
            // Type 4 serves every SmartListItemSection, and it is the only type that passes true
            // as the first flag.
            if (viewType == 4) {
                return if (itemStyle == 1) {
                    SmartListViewHolder(
                        activity as BaseActivity,
                        lifecycleOwner,
                        smartList,
                        activity.layoutInflater.inflate(
                            R.layout.layer_smart_list_element_header_card,
                            parent,
                            false
                        ),
                        mosView,
                        true,
                        true,
                        false,
                        imagePaddingTop,
                        imagePaddingLeft,
                        imagePaddingBottom,
                        imageScaleType,
                        cellActionsAlignment,
                        centerImageAlpha,
                        imageCruncherConfig
                    )
                } else {
                    SmartListViewHolder(
                        activity as BaseActivity,
                        lifecycleOwner,
                        smartList,
                        activity.layoutInflater.inflate(
                            R.layout.layer_smart_list_element_header,
                            parent,
                            false
                        ),
                        mosView,
                        true,
                        true,
                        false,
                        imagePaddingTop,
                        imagePaddingLeft,
                        imagePaddingBottom,
                        imageScaleType,
                        cellActionsAlignment,
                        centerImageAlpha,
                        imageCruncherConfig
                    )
                }
            }
            if (viewType == 6) {
                return if (itemStyle == 1) {
                    SmartListViewHolder(
                        activity as BaseActivity,
                        lifecycleOwner,
                        smartList,
                        activity.layoutInflater.inflate(
                            R.layout.layer_smart_list_element_small_action_card,
                            parent,
                            false
                        ),
                        mosView,
                        false,
                        true,
                        false,
                        imagePaddingTop,
                        imagePaddingLeft,
                        imagePaddingBottom,
                        imageScaleType,
                        cellActionsAlignment,
                        centerImageAlpha,
                        imageCruncherConfig
                    )
                } else {
                    SmartListViewHolder(
                        activity as BaseActivity,
                        lifecycleOwner,
                        smartList,
                        activity.layoutInflater.inflate(
                            R.layout.layer_smart_list_element_small_action,
                            parent,
                            false
                        ),
                        mosView,
                        false,
                        true,
                        false,
                        imagePaddingTop,
                        imagePaddingLeft,
                        imagePaddingBottom,
                        imageScaleType,
                        cellActionsAlignment,
                        centerImageAlpha,
                        imageCruncherConfig
                    )
                }
            }
            // Type 10 is the only type that passes true as the third flag.
            if (viewType == 10) {
                return if (itemStyle == 1) {
                    SmartListViewHolder(
                        activity as BaseActivity,
                        lifecycleOwner,
                        smartList,
                        activity.layoutInflater.inflate(
                            R.layout.layer_smart_list_element_small_action_right_card,
                            parent,
                            false
                        ),
                        mosView,
                        false,
                        true,
                        true,
                        imagePaddingTop,
                        imagePaddingLeft,
                        imagePaddingBottom,
                        imageScaleType,
                        cellActionsAlignment,
                        centerImageAlpha,
                        imageCruncherConfig
                    )
                } else {
                    SmartListViewHolder(
                        activity as BaseActivity,
                        lifecycleOwner,
                        smartList,
                        activity.layoutInflater.inflate(
                            R.layout.layer_smart_list_element_small_action_right,
                            parent,
                            false
                        ),
                        mosView,
                        false,
                        true,
                        true,
                        imagePaddingTop,
                        imagePaddingLeft,
                        imagePaddingBottom,
                        imageScaleType,
                        cellActionsAlignment,
                        centerImageAlpha,
                        imageCruncherConfig
                    )
                }
            }
            if (viewType == 5) {
                // Types 5, 7 and the default big row take the card layout whenever itemStyle is
                // not 0, null included.
                return if (itemStyle != 0) {
                    SmartListViewHolder(
                        activity as BaseActivity,
                        lifecycleOwner,
                        smartList,
                        activity.layoutInflater.inflate(
                            R.layout.layer_smart_list_element_big_action_card,
                            parent,
                            false
                        ),
                        mosView,
                        false,
                        true,
                        false,
                        imagePaddingTop,
                        imagePaddingLeft,
                        imagePaddingBottom,
                        imageScaleType,
                        cellActionsAlignment,
                        centerImageAlpha,
                        imageCruncherConfig
                    )
                } else {
                    SmartListViewHolder(
                        activity as BaseActivity,
                        lifecycleOwner,
                        smartList,
                        activity.layoutInflater.inflate(
                            R.layout.layer_smart_list_element_big_action,
                            parent,
                            false
                        ),
                        mosView,
                        false,
                        true,
                        false,
                        imagePaddingTop,
                        imagePaddingLeft,
                        imagePaddingBottom,
                        imageScaleType,
                        cellActionsAlignment,
                        centerImageAlpha,
                        imageCruncherConfig
                    )
                }
            }
            if (viewType == 7) {
                return if (itemStyle != 0) {
                    SmartListViewHolder(
                        activity as BaseActivity,
                        lifecycleOwner,
                        smartList,
                        activity.layoutInflater.inflate(
                            R.layout.layer_smart_list_element_big_image_card,
                            parent,
                            false
                        ),
                        mosView,
                        false,
                        true,
                        false,
                        imagePaddingTop,
                        imagePaddingLeft,
                        imagePaddingBottom,
                        imageScaleType,
                        cellActionsAlignment,
                        centerImageAlpha,
                        imageCruncherConfig
                    )
                } else {
                    SmartListViewHolder(
                        activity as BaseActivity,
                        lifecycleOwner,
                        smartList,
                        activity.layoutInflater.inflate(
                            R.layout.layer_smart_list_element_big_image,
                            parent,
                            false
                        ),
                        mosView,
                        false,
                        true,
                        false,
                        imagePaddingTop,
                        imagePaddingLeft,
                        imagePaddingBottom,
                        imageScaleType,
                        cellActionsAlignment,
                        centerImageAlpha,
                        imageCruncherConfig
                    )
                }
            }
            if (viewType == 8) {
                return if (itemStyle == 1) {
                    SmartListViewHolder(
                        activity as BaseActivity,
                        lifecycleOwner,
                        smartList,
                        activity.layoutInflater.inflate(
                            R.layout.layer_smart_list_element_text_image_card,
                            parent,
                            false
                        ),
                        mosView,
                        false,
                        true,
                        false,
                        imagePaddingTop,
                        imagePaddingLeft,
                        imagePaddingBottom,
                        imageScaleType,
                        cellActionsAlignment,
                        centerImageAlpha,
                        imageCruncherConfig
                    )
                } else {
                    SmartListViewHolder(
                        activity as BaseActivity,
                        lifecycleOwner,
                        smartList,
                        activity.layoutInflater.inflate(
                            R.layout.layer_smart_list_element_text_image,
                            parent,
                            false
                        ),
                        mosView,
                        false,
                        true,
                        false,
                        imagePaddingTop,
                        imagePaddingLeft,
                        imagePaddingBottom,
                        imageScaleType,
                        cellActionsAlignment,
                        centerImageAlpha,
                        imageCruncherConfig
                    )
                }
            }
            // Type 2 rows get their content later in onBindViewHolder, so only an empty frame or
            // card is made here.
            if (viewType == 2) {
                val container: View = if (itemStyle == 1) {

                    activity.layoutInflater.inflate(
                        R.layout.layer_smart_list_element_card,
                        parent,
                        false
                    )
                } else {
                    FrameLayout(activity)
                }

                // A bare FrameLayout takes the minimum height itself. In the card, the height goes
                // on the R.id.content child, which is also where onBindViewHolder later puts the
                // built view. This keeps the row at the layout's height while that view is still
                // being built.
                if (container is FrameLayout) {
                    container.minimumHeight = layoutHeight
                } else {
                    container.findViewById<View>(R.id.content).minimumHeight =
                        layoutHeight
                }
                // Type 2 is the only type that passes false as the second flag.
                return SmartListViewHolder(
                    activity as BaseActivity,
                    lifecycleOwner,
                    smartList,
                    container,
                    mosView,
                    false,
                    false,
                    false,
                    imagePaddingTop,
                    imagePaddingLeft,
                    imagePaddingBottom,
                    imageScaleType,
                    cellActionsAlignment,
                    centerImageAlpha,
                    imageCruncherConfig
                )
            }
            // Type 0 and any type not handled above end here, including type 1 when layerContext
            // is null.
            return if (itemStyle != 0) {
                SmartListViewHolder(
                    activity as BaseActivity,
                    lifecycleOwner,
                    smartList,
                    activity.layoutInflater.inflate(
                        R.layout.layer_smart_list_element_big_card,
                        parent,
                        false
                    ),
                    mosView,
                    false,
                    true,
                    false,
                    imagePaddingTop,
                    imagePaddingLeft,
                    imagePaddingBottom,
                    imageScaleType,
                    cellActionsAlignment,
                    centerImageAlpha,
                    imageCruncherConfig
                )
            } else {
                SmartListViewHolder(
                    activity as BaseActivity,
                    lifecycleOwner,
                    smartList,
                    activity.layoutInflater.inflate(
                        R.layout.layer_smart_list_element_big,
                        parent,
                        false
                    ),
                    mosView,
                    false,
                    true,
                    false,
                    imagePaddingTop,
                    imagePaddingLeft,
                    imagePaddingBottom,
                    imageScaleType,
                    cellActionsAlignment,
                    centerImageAlpha,
                    imageCruncherConfig
                )
            }
        }
        // Without mosView no row content is built, so an empty View stands in for every type.
        return object : RecyclerView.ViewHolder(View(activity)) {
        }
    }

    /**
     * Maps the position past any ad slots, then binds in one of two ways. Type 2 rows are built
     * asynchronously from the template and standardLayout. All other rows have their images,
     * texts, actions and overlay set directly, and their styles resolved in a coroutine.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Becomes the content index once the ad slots before this position are subtracted.
        var mPosition = position
        val smartListItems = content
        // A null content or a position outside itemCount leaves the holder untouched.
        if (smartListItems != null && position >= 0 && position < itemCount) {
            // Ad slots are not bound here; other positions are mapped onto the content index
            if (hasAdUrl) {
                // Ad slots sit at adOffset, adOffset + adInterval, adOffset + 2 * adInterval and
                // so on. A position that lands on one of these returns here without binding,
                // because the ad view was already filled in onCreateViewHolder. Kotlin's % keeps
                // the sign of the dividend, so a position before adOffset gives a negative or
                // non-zero remainder and is not treated as an ad. Positions before adOffset are
                // checked first, so they are never treated as an ad.
                adOffset?.let { startOffset ->
                    adInterval?.let { adInterval ->
                        if (position >= startOffset && (position - startOffset) % adInterval == 0) {
                            return
                        } else if (position > startOffset) {
                            // This uses the same arithmetic as getItemViewType and getItemId. If
                            // the three drift apart, a row would bind a different item than the
                            // one its view type was chosen for.
                            val advertisements = (position - startOffset) / adInterval + 1
                            mPosition -= advertisements
                        }
                    } ?: run {
                        // Without an interval there is a single ad at startOffset, and every later
                        // position shifts back by one.
                        if (position == startOffset) {
                            //ad
                            return
                        } else if (position > startOffset) {
                            mPosition--
                        }
                    }
                }
            }

            // Every non-ad type is created as a SmartListViewHolder as long as mosView is set.
            holder as SmartListViewHolder
            content?.get(mPosition)?.also { item ->
                if (holder.itemViewType == 2) {
                    // A recycled type 2 holder that already shows this exact JSON is not rebuilt;
                    // the check compares the JSON value, not the position.
                    if (holder.content == item.json) {
                        return
                    }
                    // This is set before the coroutine starts, so the checks inside it can tell
                    // whether the holder has since been bound to another item.
                    holder.content = item.json

                    // Builds the row away from the bind call. It applies the template to the item
                    // JSON, makes a LayerContext for the result, and creates a ContainerView from
                    // standardLayout, then waits for that container's initJob.
                    activity.coroutineScope.launch {
                        val activity = activity
                        val lifecycleOwner = lifecycleOwner
                        val backendService = smartList.backendService
                        // Falls back to a new MosView if the field has become null since the
                        // holder was made.
                        val mosView = mosView ?: MosView()
                        val backendTemplate = smartList.backendService.templateStore?.getTemplate(
                            template
                        )
                        val templatedJSONString =
                            TemplateManager.applyTemplateJson(backendTemplate, item.json)
                        val rawData = JSON(templatedJSONString)
                        val formData = activity.getFormData(null)
                        // With smartList.path "news" and content index 3 the path is
                        // "news_child-3". Because it uses the content index, ad slots do not
                        // change it.
                        val path = "${smartList.path}_child-$mPosition"
                        val context = LayerContext(
                            activity,
                            lifecycleOwner,
                            backendService,
                            mosView,
                            rawData,
                            formData,
                            path
                        )
                        // Each templated row uses the container of the adapter's own context.
                        context.container = layerContext?.container

                        // Without standardLayout nothing is built and the row shows no new view.
                        val layoutContainer = standardLayout?.let {
                            val container = ContainerView(context, it)
                            container.initJob?.await()
                            container
                        } ?: return@launch
                        // The await above can take time. If the holder was rebound to another item
                        // meanwhile, this result is dropped so it cannot overwrite the newer row.
                        if (holder.content != item.json) return@launch
                        holder.setContainer(layoutContainer)
                        layoutContainer.container = smartList.container
                        val holderView = holder.itemView
                        // Same rule as at creation: a bare frame holds the view itself, while a
                        // card holds it in R.id.content.
                        val container: FrameLayout =
                            if (holderView is FrameLayout) holderView else holderView.findViewById(
                                R.id.content
                            )
                        // The container is checked and brought to the resumed state before its
                        // view is taken.
                        layoutContainer.checkState()
                        layoutContainer.onResume()

                        // View changes run on the main thread. The stale check is repeated because
                        // the holder can be rebound while this switch waits.
                        withContext(Dispatchers.Main) {
                            if (holder.content != item.json) return@withContext
                            val containerLayoutParams = holderView.layoutParams
                            // Layout params are assigned again only when the width differs,
                            // because assigning them makes the view lay out again.
                            if (containerLayoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                                containerLayoutParams.width =
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                holderView.layoutParams = containerLayoutParams
                            }

                            val view = layoutContainer.getViewSync()
                            // Old children are removed first so that a recycled holder never shows
                            // two built views.
                            container.removeAllViews()
                            container.addView(
                                view,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        }
                    }
                } else {
                    holder.setImage(item.image, item.fallbackImage)
                    // A right image takes the place of the favorite image; the favorite is set
                    // only when rightImage is null.
                    item.rightImage?.let { rightImage ->
                        holder.setRightImage(rightImage, item.rightImageActions)
                    } ?: run {
                        holder.setFavoriteImage(item.favoriteImage, item.favoriteId)
                    }

                    // Read items pass null, so a recycled holder drops an unread marker left by an
                    // earlier item.
                    if (item.isUnread) {
                        holder.setUnreadImage(item.unreadImage ?: unreadImage)
                    } else {
                        holder.setUnreadImage(null)
                    }
                    // Each text goes through getHTMLText: null fields reach the holder as null,
                    // and the others arrive as spans parsed from HTML.
                    holder.setImageText(getHTMLText(item.imageText))
                    holder.setSubTitle(getHTMLText(item.subTitle))
                    holder.setTitle(getHTMLText(item.title))
                    holder.setText(getHTMLText(item.text))
                    holder.setRightText(getHTMLText(item.rightText))
                    holder.setCenterImage(item.centerImage)
                    holder.setCenterFirstLine(getHTMLText(item.centerFirstLine))
                    holder.setCenterSecondLine(getHTMLText(item.centerSecondLine))
                    holder.setLeftImage(item.leftImage)
                    // Cell and item actions are bound only when the item carries JSON, because
                    // setCellAction needs that JSON.
                    item.json?.let {
                        holder.setCellAction(cellActions, it)
                        holder.setItemActions(item.itemActions)
                    }
                    holder.styleOverlay(overlayColor, overlayAlign)

                    // Styles are resolved after the fields are set, one after another, all against
                    // the same EvaluateContext built on this item's data.
                    styles?.let { styles ->
                        activity.coroutineScope.launch {
                            // Built from the item JSON so that style conditions can read the
                            // item's fields.
                            val rawData = JSON(item.json)
                            val context =
                                EvaluateContext(activity, null, smartList, rawData)

                            // A missing field value becomes an empty string here.
                            rawData.put(item.title ?: "", "_value")
                            holder.setTitleStyle(
                                LayerStyleHelper.getStyle(
                                    styles,
                                    "title",
                                    styleConditions,
                                    context
                                )
                            )
                            // The header style is looked up while _value still holds the title,
                            // since no field is written before it.
                            holder.setHeaderStyle(
                                LayerStyleHelper.getStyle(
                                    styles,
                                    "header",
                                    styleConditions,
                                    context
                                )
                            )
                            // Each put must stay directly before its lookup, so that conditions
                            // reading _value see the text of the field being styled and not the
                            // previous one.
                            rawData.put(item.subTitle ?: "", "_value")
                            holder.setSubTitleStyle(
                                LayerStyleHelper.getStyle(
                                    styles,
                                    "subTitle",
                                    styleConditions,
                                    context
                                )
                            )
                            rawData.put(item.text ?: "", "_value")
                            holder.setTextStyle(
                                LayerStyleHelper.getStyle(
                                    styles,
                                    "text",
                                    styleConditions,
                                    context
                                )
                            )
                            rawData.put(item.rightText ?: "", "_value")
                            holder.setRightTextStyle(
                                LayerStyleHelper.getStyle(
                                    styles,
                                    "rightText",
                                    styleConditions,
                                    context
                                )
                            )
                            rawData.put(item.imageText ?: "", "_value")
                            holder.setImageTextStyle(
                                LayerStyleHelper.getStyle(
                                    styles,
                                    "imageText",
                                    styleConditions,
                                    context
                                )
                            )
                            rawData.put(item.centerFirstLine ?: "", "_value")
                            holder.setCenterFirstLineStyle(
                                LayerStyleHelper.getStyle(
                                    styles,
                                    "centerImageFirstLine",
                                    styleConditions,
                                    context
                                )
                            )
                            rawData.put(item.centerSecondLine ?: "", "_value")
                            holder.setCenterSecondLineStyle(
                                LayerStyleHelper.getStyle(
                                    styles,
                                    "centerImageSecondLine",
                                    styleConditions,
                                    context
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 1 for ad slots and 4 for sections. Any other row is typed by its own layout name, or
     * by standardLayout, or by "_big" when both are missing.
     */
    override fun getItemViewType(position: Int): Int {
        var mPosition = position
        if (hasAdUrl) {
            adOffset?.let { startOffset ->
                adInterval?.let { adInterval ->
                    if (position >= startOffset && (position - startOffset) % adInterval == 0) {
                        return 1
                    } else if (position > startOffset) {
                        // Take adOffset 2 and adInterval 5, which make positions 2, 7 and 12 ads.
                        // Position 8 gives (8 - 2) / 5 + 1 = 2 ads before it, so it maps to
                        // content index 6. Position 1 lies before the first ad and stays 1.
                        val advertisements = (position - startOffset) / adInterval + 1
                        mPosition -= advertisements
                    }
                } ?: run {
                    if (position == startOffset) {
                        return 1
                    } else if (position > startOffset) {
                        mPosition--
                    }
                }
            }
        }
        val itemX = content?.let {
            // A position past the end of content yields no item, so its type falls back to the
            // standard layout.
            if (mPosition >= 0 && mPosition < it.size) {
                it[mPosition]
            } else null
        }
        val layout =
            if (itemX != null && itemX is SmartListItemSection) {
                // Sections always use the header type, whatever layout name they carry.
                return 4
            } else if (itemX != null && itemX.layout != null) {
                itemX.layout
            } else {
                standardLayout ?: "_big"
            }
        // Any other name, such as a custom layout, gives type 2, whose rows are built from
        // standardLayout and the template.
        return when (layout) {
            "_smallAction" -> 6
            "_small" -> 3
            "_smallActionRight" -> 10
            "_bigAction" -> 5
            "_big" -> 0
            "_smallRounded" -> 9
            "_bigImage" -> 7
            "_textImage" -> 8
            else -> 2
        }
    }

    /**
     * Adds the ad slots to the content size. The result bounds the positions that onBindViewHolder
     * accepts.
     */
    override fun getItemCount(): Int {
        var size = content?.size ?: 0
        // Every ad slot that falls inside the list adds one more position
        if (hasAdUrl) {
            adOffset?.let { startOffset ->
                adInterval?.let { adInterval ->
                    var ad = startOffset
                    // Trace with 10 items, adOffset 2 and adInterval 5: the slot at 2 makes 11,
                    // the slot at 7 makes 12, the slot at 12 makes 13, and 13 < 17 stops the loop,
                    // giving 13 positions. The >= lets a slot land right after the last item, and
                    // an empty list with adOffset 0 still has one ad position.
                    while (size >= ad) {
                        size++
                        ad += adInterval
                    }
                } ?: run {
                    // Without an interval, one slot is added once the list reaches adOffset. For
                    // example, 2 items with adOffset 2 give 3 positions, with the ad last.
                    if (size >= startOffset) {
                        size++
                    }
                }
            }
        }
        return size
    }

    /**
     * Uses the same position mapping as getItemViewType, so that an id follows its item even when
     * ad slots move its position.
     */
    override fun getItemId(pos: Int): Long {
        var position = pos
        if (hasAdUrl) {
            adOffset?.let { startOffset ->
                adInterval?.let { adInterval ->
                    if (position >= startOffset && (position - startOffset) % adInterval == 0) {
                        // Every ad slot reports the id 0.
                        return 0
                    } else if (position > startOffset) {
                        val advertisements = (position - startOffset) / adInterval + 1
                        position -= advertisements
                    }
                } ?: run {
                    if (position == startOffset) {
                        return 0
                    } else if (position > startOffset) {
                        position -= 1
                    }
                }
            }
        }
        content?.let { content ->
            if (position >= 0 && position < content.size) {
                val current = content[position]
                // The id's hashCode is used when the item has an id; otherwise the item's own
                // hashCode is used.
                return current.id?.let { it.hashCode().toLong() } ?: current.hashCode().toLong()
            }
        }
        // Positions outside content fall back to the default of RecyclerView.Adapter, which is
        // RecyclerView.NO_ID.
        return super.getItemId(position)
    }

    /**
     * Replaces content, then refreshes the list: with per-item animations through DiffUtil when
     * there are no ads, and as a whole otherwise.
     */
    fun update(content: List<SmartListItem>) {
        // A list equal to the current one causes no notification at all.
        if (content == this.content) {
            return
        }
        offset += this.content?.size ?: 0
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = this@SmartListAdapter.content?.size ?: 0

            override fun getNewListSize(): Int = content.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = this@SmartListAdapter.content?.getOrNull(oldItemPosition)
                val newItem = content[newItemPosition]

                // Two items count as the same when both have ids and the ids match. If either id
                // is missing, only the same object counts.
                return if (oldItem?.id != null && newItem.id != null) {
                    oldItem?.id == newItem.id
                } else {
                    oldItem === newItem
                }
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // The contents comparison uses the equals of SmartListItem; getOrNull keeps an old
                // index past the end from throwing.
                return this@SmartListAdapter.content?.getOrNull(oldItemPosition) == content[newItemPosition]
            }
        })
        this.content = content
        // Diff positions are content indexes, and ad slots shift adapter positions away from them,
        // so with ads the whole list is refreshed instead.
        if (hasAdUrl) notifyDataSetChanged() else result.dispatchUpdatesTo(this)
    }

    /**
     * Suspends on each ad container in turn, in the order the containers were created.
     */
    suspend fun onPause() {
        containers.forEach {
            it.onPause()
        }
    }

    suspend fun onResume() {
        containers.forEach {
            it.onResume()
        }
    }

    /**
     * Newlines become <br> because HTML parsing turns a plain line break into a space. A null text
     * stays null and is not parsed.
     */
    private fun getHTMLText(text: String?): SpannableString? {
        return text?.let {
            SpannableString(
                Html.fromHtml(
                    it.replace(
                        "\n",
                        "<br>"
                    ), Html.FROM_HTML_OPTION_USE_CSS_COLORS
                )
            )
        }
    }

    /** Works out the row height of the standard layout before the first rows are bound. */
    suspend fun prepareAdapter() = calculateLayeredHeight()

    /**
     * Applies a changed standard layout: its row height is worked out again and every row is
     * rebound with it.
     */
    suspend fun applyLayoutAsync() {
        // The height is set before the rebind, and notifyDataSetChanged has to run on the main
        // thread, which is why it sits in withContext(Dispatchers.Main).
        calculateLayeredHeight()
        withContext(Dispatchers.Main) {
            notifyDataSetChanged()
        }
    }

    /**
     * Looks up standardLayout in the backend layout store and takes its height into layoutHeight.
     * Nothing changes when standardLayout is null, the layout is missing, or no height is found.
     */
    suspend fun calculateLayeredHeight() {
        standardLayout?.also { standardLayout ->
            val layout =
                smartList.backendService.layoutStore?.getLayout(
                    standardLayout
                )
            // Only the first layer counts, and within it the first size constraint that has a
            // height; width-only constraints are skipped.
            val layoutOut = layout?.layers?.firstOrNull()?.constraints?.firstOrNull {
                it.type == LayerConstraintType.size && it.height != null
            }?.height
            layoutOut?.let {
                // UnitSize converts the constraint's height value, and the result is rounded to an
                // Int so it can be used as a view's minimum height.
                val dp = UnitSize(it, activity.systemHelper).getSize(1080)
                layoutHeight = dp.roundToInt()
            }
        }
    }
}
