/*
 * Binds one row of a smart list. Setters fill the text, image and action views and hide any view
 * that gets no value. The constructor applies the list-wide settings once; the setters run on
 * every bind. setCellAction stores the row json in content, and runActions reads it when a tap
 * happens. Because of this, taps on the row, the right or favourite image and the cell actions all
 * send the latest json as event data, and the actions run on the activity's coroutine scope.
 * Images go through loadImage, which first lets the image cruncher config rewrite the url. Styles
 * go through StyleHelper, with one colour reference per text view.
 */
package de.syreren.views.layer.smartList

import android.text.SpannableString
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.R
import de.syreren.enums.ScaleType
import de.syreren.events.AFEventHandling
import de.syreren.layers.Action
import de.syreren.layers.subLayer.ImageCruncherComplexConfig
import de.syreren.layers.subLayer.SmartListLayer
import de.syreren.layers.subLayer.Style
import de.syreren.utils.ImageHelper
import de.syreren.utils.StyleHelper
import de.syreren.utils.context.EventContext
import de.syreren.views.layer.ContainerView
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch

/**
 * One row of a smart list. The views are looked up once; a layout without one of the ids leaves
 * that field null and the matching setter does nothing. Header rows (sections) show only their
 * title. Rows made for a layout container (view type 2) get their content through setContainer.
 */
class SmartListViewHolder(
    private val activity: BaseActivity,
    private val lifecycleOwner: LifecycleOwner,
    private val smartList: SmartList,
    view: View,
    private val mosView: MosView,
    private val isHeader: Boolean,
    private val clickable: Boolean,
    private val actionsRight: Boolean,
    private val imagePaddingTop: Double?,
    private val imagePaddingLeft: Double?,
    private val imagePaddingBottom: Double?,
    private val imageScaleType: ScaleType?,
    private val cellActionsAlignment: Int,
    private val centerImageAlpha: Double,
    private val imageCruncherConfig: ImageCruncherComplexConfig?
) : RecyclerView.ViewHolder(view) {

    /** The row's data; also lets a container row skip binding the same json twice. */
    var content: JSON? = null

    private var container: ContainerView? = null

    private val image: ImageView? = view.findViewById(R.id.image)
    private val title: TextView? = view.findViewById(R.id.title)
    private val subTitle: TextView? = view.findViewById(R.id.subtitle)
    private val text: TextView? = view.findViewById(R.id.text)
    private val rightText: TextView? = view.findViewById(R.id.rightText)
    private val imageText: TextView? = view.findViewById(R.id.image_text)
    private val centerImage: ImageView? = view.findViewById(R.id.center_image)
    private val centerFirstLine: TextView? = view.findViewById(R.id.center_first_line)
    private val centerSecondLine: TextView? = view.findViewById(R.id.center_second_line)
    private val leftImage: ImageView? = view.findViewById(R.id.left_image)
    private val rightImage: ImageView? = view.findViewById(R.id.right_image)
    private val favoriteImage: ImageView? = view.findViewById(R.id.favorite_image)
    private val unreadImage: ImageView? = view.findViewById(R.id.unread_image)
    private val overlay: View? = view.findViewById(R.id.overlay)
    private val actions: LinearLayout? = view.findViewById(R.id.actions)

    // One colour reference per text view, so a restyled row drops the observer of its old colour.
    private val titleColor = AtomicReference<LiveData<Int>>()
    private val subTitleColor = AtomicReference<LiveData<Int>>()
    private val textColor = AtomicReference<LiveData<Int>>()
    private val rightTextColor = AtomicReference<LiveData<Int>>()
    private val imageTextColor = AtomicReference<LiveData<Int>>()
    private val centerFirstLineColor = AtomicReference<LiveData<Int>>()
    private val centerSecondLineColor = AtomicReference<LiveData<Int>>()

    init {
        image?.let { imageView ->
            val density = activity.resources.displayMetrics.density
            // Paddings are given in dp and converted with the screen density, so a left padding of
            // 8.0 at density 2.0 becomes 16 px. A null padding becomes 0, and the right padding
            // keeps the layout's value.
            imageView.setPadding(
                ((imagePaddingLeft ?: 0.0) * density).toInt(),
                ((imagePaddingTop ?: 0.0) * density).toInt(),
                imageView.paddingRight,
                ((imagePaddingBottom ?: 0.0) * density).toInt()
            )
            // A null or any other scale type keeps the scale type from the layout.
            when (imageScaleType) {
                ScaleType.ScaleAspectFill -> imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                ScaleType.ScaleAspectFit -> imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                ScaleType.ScaleToFill -> imageView.scaleType = ImageView.ScaleType.FIT_XY
                else -> {}
            }
        }
        // View.alpha expects a value from 0 to 1.
        centerImage?.alpha = centerImageAlpha.toFloat()
        // An explicit alignment constant wins. Any other value falls back to actionsRight: end
        // when it is true, centred otherwise.
        actions?.gravity = when (cellActionsAlignment) {
            SmartListLayer.CELL_ACTIONS_ALIGN_LEFT -> Gravity.START or Gravity.CENTER_VERTICAL
            SmartListLayer.CELL_ACTIONS_ALIGN_CENTER -> Gravity.CENTER
            SmartListLayer.CELL_ACTIONS_ALIGN_RIGHT -> Gravity.END or Gravity.CENTER_VERTICAL
            else -> if (actionsRight) Gravity.END or Gravity.CENTER_VERTICAL else Gravity.CENTER
        }
        // setItemActions restores this value whenever it removes the row's tap listener.
        view.isClickable = clickable
    }

    fun setContainer(container: ContainerView) {
        this.container = container
    }

    fun setImage(url: String?, fallback: String?) =
        loadImage(image, url, fallback, ImageCruncherComplexConfig.TYPE_IMAGE)

    fun setCenterImage(url: String?) =
        loadImage(centerImage, url, null, ImageCruncherComplexConfig.TYPE_CENTER_IMAGE)

    fun setLeftImage(url: String?) =
        loadImage(leftImage, url, null, ImageCruncherComplexConfig.TYPE_LEFT_IMAGE)

    fun setUnreadImage(url: String?) =
        loadImage(unreadImage, url, null, ImageCruncherComplexConfig.TYPE_UNREAD_IMAGE)

    /** The right image replaces the favourite image; a tap runs its actions. */
    fun setRightImage(url: String, actions: List<Action>?) {
        // Showing the right image hides the favourite image, and setFavoriteImage does the
        // reverse.
        favoriteImage?.visibility = View.GONE
        loadImage(rightImage, url, null, ImageCruncherComplexConfig.TYPE_IMAGE)
        // Null actions remove any earlier listener, so a reused row keeps no tap handler from a
        // previous row.
        rightImage?.setOnClickListener(actions?.let { list ->
            View.OnClickListener { runActions(list.map { de.syreren.Action(it) }) }
        })
    }

    /** A tap toggles the favourite with the toggleFavorite action, which reloads the list. */
    fun setFavoriteImage(url: String?, favoriteId: String?) {
        rightImage?.visibility = View.GONE
        loadImage(favoriteImage, url, null, ImageCruncherComplexConfig.TYPE_FAVORITE_IMAGE)
        favoriteImage?.setOnClickListener(favoriteId?.let { id ->
            View.OnClickListener {
                // The action parameter is the json string of {"id": id}; when that string is null,
                // the bare id is passed instead.
                runActions(listOf(de.syreren.Action("toggleFavorite", JSON(mapOf("id" to id)).toJSONString() ?: id)))
            }
        })
    }

    fun setTitle(value: SpannableString?) = setText(title, value)
    fun setSubTitle(value: SpannableString?) = setText(subTitle, value)
    fun setText(value: SpannableString?) = setText(text, value)
    fun setRightText(value: SpannableString?) = setText(rightText, value)
    fun setImageText(value: SpannableString?) = setText(imageText, value)
    fun setCenterFirstLine(value: SpannableString?) = setText(centerFirstLine, value)
    fun setCenterSecondLine(value: SpannableString?) = setText(centerSecondLine, value)

    /** The header style applies to the title of section rows only. */
    fun setTitleStyle(style: Style?) {
        // Title and header style share titleColor, because only one of them applies to a given
        // holder.
        if (!isHeader) setStyle(title, style, titleColor)
    }

    fun setHeaderStyle(style: Style?) {
        if (isHeader) setStyle(title, style, titleColor)
    }

    fun setSubTitleStyle(style: Style?) = setStyle(subTitle, style, subTitleColor)
    fun setTextStyle(style: Style?) = setStyle(text, style, textColor)
    fun setRightTextStyle(style: Style?) = setStyle(rightText, style, rightTextColor)
    fun setImageTextStyle(style: Style?) = setStyle(imageText, style, imageTextColor)
    fun setCenterFirstLineStyle(style: Style?) = setStyle(centerFirstLine, style, centerFirstLineColor)
    fun setCenterSecondLineStyle(style: Style?) = setStyle(centerSecondLine, style, centerSecondLineColor)

    /** Colours the overlay and moves it to the top, centre or bottom of its frame. */
    fun styleOverlay(color: Int, align: Int) {
        // Rows whose layout has no overlay are left as they are.
        val overlay = overlay ?: return
        overlay.setBackgroundColor(color)
        (overlay.layoutParams as? FrameLayout.LayoutParams)?.let {
            // Any align value other than top or centre puts the overlay at the bottom.
            it.gravity = when (align) {
                SmartListLayer.OVERLAY_ALIGN_TOP -> Gravity.TOP
                SmartListLayer.OVERLAY_ALIGN_CENTER -> Gravity.CENTER_VERTICAL
                else -> Gravity.BOTTOM
            }
            overlay.layoutParams = it
        }
    }

    /**
     * One image per cell action. A truthy hidden field hides the action; a truthy active field
     * shows the active image and runs the active actions. The row json is the data of the
     * actions.
     */
    fun setCellAction(cellActions: List<SmartListLayer.CellAction>?, json: JSON) {
        // Stored before the container check, so row taps get this json even when the layout has no
        // actions container.
        content = json
        val container = actions ?: return
        // Cleared first, because the holder is reused for other rows.
        container.removeAllViews()
        cellActions?.forEach { cellAction ->
            if (isSet(json, cellAction.hiddenField)) return@forEach
            val active = isSet(json, cellAction.activeField)
            val imageView = ImageView(activity)
            // A 40 dp square, for example 80 px at density 2.0.
            val size = (40 * activity.resources.displayMetrics.density).toInt()
            container.addView(imageView, LinearLayout.LayoutParams(size, size).also {
                // With block alignment every image gets weight 1, so the actions share the row's
                // width equally.
                if (cellActionsAlignment == SmartListLayer.CELL_ACTIONS_ALIGN_BLOCK) it.weight = 1f
            })
            loadImage(
                imageView,
                if (active) cellAction.activeImageUrl ?: cellAction.imageUrl else cellAction.imageUrl,
                null,
                ImageCruncherComplexConfig.TYPE_CELL_ACTION_IMAGE
            )
            val list = (if (active) cellAction.activeActions ?: cellAction.actions else cellAction.actions)
                ?.map { de.syreren.Action(it) }
            // Without actions the image is still shown, but it does not react to taps.
            if (list != null) {
                imageView.setOnClickListener { runActions(list) }
            }
        }
        // Hidden when every action was hidden or none were given.
        container.visibility = if (container.childCount > 0) View.VISIBLE else View.GONE
    }

    fun setItemActions(actions: List<Action>?) {
        // Resetting clickability is needed because setOnClickListener marks the view clickable
        // even when it is given null.
        if (actions.isNullOrEmpty()) {
            itemView.setOnClickListener(null)
            itemView.isClickable = clickable
            return
        }
        val list = actions.map { de.syreren.Action(it) }
        itemView.setOnClickListener { runActions(list) }
    }

    /**
     * A field counts as set unless it is missing, blank, "0" or "false". For example, "1" and
     * "FALSE" count as set, while " " does not.
     */
    private fun isSet(json: JSON, field: String?): Boolean {
        field ?: return false
        val value = json.getString(field) ?: return false
        return value.isNotBlank() && value != "0" && value != "false"
    }

    private fun runActions(actions: List<de.syreren.Action>) {
        // Read at tap time, so the json bound most recently is the one that is sent.
        val data = content
        activity.coroutineScope.launch {
            // The row json fills the last two slots of EventContext; the first five stay null.
            AFEventHandling.handleActions(
                actions,
                EventContext(
                    null, null, null, null, null, activity, lifecycleOwner, mosView, smartList,
                    (activity as? MosActivity)?.getMosViewInstance(), data, data
                )
            )
        }
    }

    private fun setText(view: TextView?, value: SpannableString?) {
        view ?: return
        view.text = value
        // Null or empty text hides the view, so the row closes up around missing fields.
        view.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun setStyle(view: TextView?, style: Style?, color: AtomicReference<LiveData<Int>>) =
        StyleHelper.setTextStyle(view, style, activity, lifecycleOwner, false, color)

    private fun loadImage(view: ImageView?, url: String?, fallback: String?, type: Int) {
        view ?: return
        // The cruncher config may rewrite the url for each image type. When it returns null, the
        // plain url is used, and the fallback only when that is null too.
        val imageUrl = (imageCruncherConfig?.getImageUrl(url, type) ?: url) ?: fallback
        val systemHelper = activity.systemHelper
        // Without a url or a systemHelper the view is cleared and hidden, so a reused row shows no
        // old image.
        if (imageUrl == null || systemHelper == null) {
            view.setImageDrawable(null)
            view.visibility = View.GONE
            return
        }
        // Shown again here because an earlier bind may have hidden it.
        view.visibility = View.VISIBLE
        ImageHelper.setImage(view, imageUrl, activity, systemHelper, null, fallback)
    }
}
