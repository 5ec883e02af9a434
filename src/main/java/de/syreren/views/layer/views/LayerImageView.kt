package de.syreren.views.layer.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import de.syreren.BaseActivity
import de.syreren.enums.ImageFilter
import de.syreren.enums.ScaleType
import de.syreren.utils.ImageHelper
import de.syreren.views.layer.MosLayoutEngine
import java.io.File
import java.lang.ref.WeakReference

class LayerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr){
    private var innerImageConfig: LayerImageViewModel.ImageConfig? = null
    private var lastTint: LiveData<Int>? = null
    /**
     * Reads the size of the drawable that was just loaded. Only BitmapDrawables with a bitmap give
     * a size; any other drawable leaves -1, and the layout engine is not told.
     */
    private val completeListener: (() -> Unit) = {
        layoutEngine?.apply {
            val drawable = this@LayerImageView.drawable
            var width: Int = -1
            var height: Int = -1
            if (drawable is BitmapDrawable) {
                drawable.bitmap?.let {
                    width = it.width
                    height = it.height
                }
            }

            if (width >= 0 && height >= 0)
                setContentSize(width, height)
        }
    }

    var layoutEngine: MosLayoutEngine? = null

    fun setImageConfig(config: LayerImageViewModel.ImageConfig?){
        // An equal config does not reload the image.
        if(innerImageConfig == config)
            return
        innerImageConfig = config
        updateImage()
    }

    fun setTint(tint: LiveData<Int>?) {
        // The observer holds the view only weakly, so a LiveData that lives longer does not keep
        // the view alive.
        val wr = WeakReference(this)
        // findFragment throws when the view is not inside a fragment, so the context is tried
        // instead. If neither is a LifecycleOwner, the method returns and nothing changes.
        val owner: LifecycleOwner? = try {
            this.findFragment<Fragment>()
        }catch(ex: Exception){
            context as? LifecycleOwner
        }
        owner ?: return
        // Drops every observer this owner had on the previous tint LiveData before subscribing to
        // the new one.
        lastTint?.removeObservers(owner)
        lastTint = tint
        tint?.observe(owner, Observer { color ->
            wr.get()?.imageTintList = (if(color == null) null else ColorStateList.valueOf(color))
        })
    }

    fun setFilter(filter: ImageFilter?){
        val colorFilter = if(filter == null){
            null
        }else when(filter){
            ImageFilter.Negative -> {
                // Specify RGBA vector
                val cf = ColorMatrix(floatArrayOf(
                    -1f, 0f, 0f, 0f, 255f,
                    0f, -1f, 0f, 0f, 255f,
                    0f, 0f, -1f, 0f, 255f,
                    0f, 0f, 0f, 1f, 0f
                ))

                // Convert to color filter
                ColorMatrixColorFilter(cf)
            } else -> null
        }
        this.colorFilter = colorFilter
    }

    private fun updateImage() {
        // Skips loading before layout. onSizeChanged calls this again once a size exists.
        if (width <= 0 || height <= 0)
            return
        val imageConfig = innerImageConfig
        if(imageConfig == null){
            setImageDrawable(null)
            return
        }
        val activity = context as? BaseActivity ?: return
        val imageHelper = activity.systemHelper ?: return
        var url = imageConfig.url
        if (url?.startsWith("local://") == true) {
            val resource = url.substring(8)
            val directory = context.getDir("images", Context.MODE_PRIVATE)
            val path = Uri.fromFile(File(directory, resource))
            url = path.toString()
        }

        when (imageConfig.scaleType) {
            de.syreren.enums.ScaleType.ScaleAspectFill -> scaleType = ImageView.ScaleType.CENTER_CROP
            de.syreren.enums.ScaleType.ScaleAspectFit -> scaleType = ImageView.ScaleType.FIT_CENTER
            de.syreren.enums.ScaleType.ScaleToFill -> scaleType = ImageView.ScaleType.FIT_XY
            else -> {
            }
        }

        // A resource id wins over any URL. It is applied after the scale type, so that setting
        // still holds.
        imageConfig.resource?.let {
            setImageResource(it)
            return
        }

        // With no URL, the fallback image is loaded directly.
        url = url ?: imageConfig.fallBackImage
        if (url == null)
            return

        ImageHelper.setImage(
            this,
            url = url,
            context = activity,
            systemHelper = imageHelper,
            imageCruncherConfig = imageConfig.imageCruncherConfig,
            fallback = imageConfig.fallBackImage,
            completeListener = if (imageConfig.sizeNeeded) completeListener else null,
            additionalHeaders = imageConfig.additionalHeaders)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Reloads when there was no previous size, or when either side grows by more than 25%. For
        // example, a width of 100→120 does not reload, but 100→130 does. Shrinking never reloads.
        // The zero check comes first, so the division only happens when the old size is not zero.
        if ((oldw == 0 || oldh == 0) || (w / oldw.toDouble() > 1.25 || h / oldh.toDouble() > 1.25))
            updateImage()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Becoming visible reloads the image, which also retries a load that was skipped earlier.
        if (visibility == View.VISIBLE)
            updateImage()
    }
}
