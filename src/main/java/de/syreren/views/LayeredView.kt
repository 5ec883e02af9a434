/*
 * Hosts a screen whose content is a named layout loaded into a ContainerView, sized to the window
 * minus the navbar and kept steady while the keyboard is open. Form data lives in mData. Network
 * data, setData and setFormValue write into it, and dataUpdated pushes it to the FormLayerViews
 * collected by getAllFormLayers, to registered listeners and to the parent. onUpdateComplete runs
 * the steps in order: background, buildLayout, then updateData. Form layers can only be collected
 * after buildLayout has made a container. submitForm and getMail read mData and the picked files
 * back out, and a full-screen YouTube overlay reports its position on exit.
 */
package de.syreren.views

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.orhanobut.logger.Logger
import com.pierfrancescosoffritti.androidyoutubeplayer.core.customui.DefaultPlayerUiController
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import de.syreren.AFNode
import de.syreren.JSON
import de.syreren.MosView
import de.syreren.MosActivity
import de.syreren.Mos
import de.syreren.R
import de.syreren.enums.ActionType
import de.syreren.events.AFEventManager
import de.syreren.events.actions.RequestAction
import de.syreren.events.actions.ShareAction
import de.syreren.net.FileWrapper
import de.syreren.net.NetworkManager
import de.syreren.net.NetworkOptions
import de.syreren.utils.ImageHelper
import de.syreren.utils.Mail
import de.syreren.utils.ReplaceHelper
import de.syreren.utils.StyleHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.AppContext
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.ContainerView
import de.syreren.views.layer.LayerView
import de.syreren.views.layer.form.DataChangedListener
import de.syreren.views.layer.form.FormLayerView
import de.syreren.views.layer.form.picker.PickerLayerView
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All form operations here share the single mData object inherited from AFView, so every layer and
 * listener sees the same values.
 */
class LayeredView : AFView {
    /**
     * Build guard, read and written only under synchronized(this). A buildLayout call that finds
     * it true polls every millisecond until the running build clears it.
     */
    private var buildingLayout: Boolean = false

    internal var content: ViewGroup? = null

    /**
     * Last known view size. Both dimensions are swapped as needed so that width is at least height
     * in landscape and at most height in portrait. They are Volatile because several coroutines
     * write them.
     */
    @Volatile internal var innerWidth:Int = 0
    @Volatile private var innerHeight:Int = 0
    /**
     * Root view of the container that was added to content; onDestroy needs it to unload the
     * container.
     */
    internal var layeredViewView: View? = null


    /**
     * These constructors inflate no layout, so youTubeViewContainer stays null and
     * youTubeFullScreen returns at once.
     */
    constructor(ctx: Context): super(ctx) {
        youTubeViewContainer = null
    }
    constructor( ctx: Context, set: AttributeSet): super(ctx,set) {
        youTubeViewContainer = null
    }
    constructor( ctx: Context, set: AttributeSet, i: Int): super(ctx,set,i) {
        youTubeViewContainer = null
    }



    /**
     * The val youTubeViewContainer has no initializer, so every path of every constructor must
     * assign it; it stays null when no inflater is available.
     */
    constructor(context: AppContext) : super(context) {
        val ctx = mActivity

        // The background colour is set here only when the style defines one; setColorsAndImages
        // later falls back to white.
        style.getContentBackgroundColor((ctx.application as Mos).isLandscape())?.let {
            setBackgroundColor(SystemHelper.parseColor(it,"#000000"))
        }


        val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        if (inflater!=null) {
            inflater.inflate(R.layout.view_layered, this, true)
            content = findViewById<ViewGroup>(R.id.content)
            // With manual keyboard mode or inside a tab view, sizeChanged applies new sizes even
            // while the keyboard is open.
            if (node.extras.manualKeyboardMode == true || context.inTabView) {
                ignoreKeyboard = true
            }
            youTubeViewContainer = findViewById<FrameLayout>(R.id.youtube)
        } else {
            youTubeViewContainer = null
        }
    }

    /**
     * Set by onPause and onResume. buildLayout reads it so that a container built while the screen
     * is showing gets resumed.
     */
    private val visible = AtomicBoolean(false)

    /**
     * Becomes true once a full buildLayout has run to its end.
     */
    private var ready = false

    /**
     * Receives the last position and running state when full screen ends. It is reset to a no-op
     * afterwards, so it fires once per full-screen session.
     */
    private var youTubePlayerCallback: ((Float, Boolean) -> Unit) = { _, _ ->  }
    private val youTubeViewContainer: FrameLayout?
    private var youTubeView: YouTubePlayerView? = null
    private var playerUiController: DefaultPlayerUiController? = null
    private var youTubePlayer: YouTubePlayer? = null
    private var youTubePlayerFullScreen = false
    private var youTubePosition = 0f
    private var youTubeRunning = false
    private var youTubeReady = false
    /**
     * Requested orientation saved on entering full screen and restored on exit.
     */
    private var youTubeOrientationBefore = ActivityInfo.SCREEN_ORIENTATION_USER

    @Volatile internal var containerView: ContainerView? = null

    fun getContainerView(): ContainerView? = containerView

    /**
     * Suspend callbacks that must wait for a container. buildLayout takes the set and empties it
     * under the lock, then runs each callback once; adding the same lambda instance twice queues
     * it only once.
     */
    var waitingForContainer:Set<suspend () -> Unit> = setOf()

    /**
     * Picks the portrait or landscape layout name from the style. A null result makes buildLayout
     * stop without building.
     */
    private fun getLayoutName(): String? {
        val ctx = mActivity
        return StyleHelper.getContentLayoutName(ctx,style,(ctx.application as Mos).isLandscape())
    }

    /**
     * Snapshot rebuilt by getAllFormLayers. dataUpdated, validateForm, getPostBinaries and
     * getAttachments all iterate it, so it is empty until a container exists.
     */
    private var formLayers : List<FormLayerView> = listOf()
    /**
     * Marks that data changed. getAllFormLayers then repeats dataUpdated for a freshly collected
     * list and clears the mark, so changes made before the layers existed still reach them.
     */
    private var dataUpdated = false

    /**
     * Given to every collected form layer. It launches on the activity scope because dataUpdated
     * is a suspend function.
     */
    private val dataChangedListener = object : DataChangedListener {
        override fun dataChanged() {
            mActivity.coroutineScope.launch {
                dataUpdated()
            }
        }
    }

    /**
     * True only while afParent.dataUpdated runs. If the parent calls back into this view,
     * dataUpdated returns at once instead of recursing.
     */
    private var ignoreDataUpdates = false

    /**
     * Builds a map from form field name to a map of file name to FileWrapper. The key and
     * multi-select settings come from PickerLayerView; other layer types get nulls and false. If
     * two layers share a field name the later layer wins, and toMap keeps the last of equal file
     * names.
     */
    private suspend fun getPostBinaries() : Map<String,Map<String?,FileWrapper>> {
        val binaries : MutableMap<String,Map<String?,FileWrapper>> = mutableMapOf()
        formLayers.forEach {
            val files = it.getFiles()
            files.forEach { (name, fileData) ->
                binaries[name] = fileData.map { file ->
                    Pair(file.name, FileWrapper(file.file, file.fileDescriptor, file.name, file.type, (it as? PickerLayerView)?.fileNameKey, (it as? PickerLayerView)?.fileTypeKey, (it as? PickerLayerView)?.fileDataKey, (it as? PickerLayerView)?.allowsMultipleSelection == true))
                }.toMap()
            }
        }
        return binaries
    }

    /**
     * Copies each picked file that has a File into filesDir and returns FileProvider URIs using
     * the authority packageName + ".fileprovider". Entries that only carry a file descriptor are
     * skipped. Names are a hash of the current time, an underscore, the running index and the
     * extension, so the third copy of "a.pdf" becomes "<hash>_2.pdf".
     */
    private suspend fun getAttachments() : List<Uri> {
        val attachments : MutableList<Uri> = mutableListOf()
        formLayers.forEach {
            val files = it.getFiles()
            files.forEach { (_, fileData) ->
                fileData.forEach { fileData ->
                    if (fileData.file != null) {
                        val extension = ShareAction.getExtension(fileData.name ?: "")
                        val name = "${Date().time.hashCode()}_${attachments.size}${extension}"
                        val file = File(mActivity.filesDir, name)
                        // The copy is deleted only when the VM exits normally.
                        file.deleteOnExit()
                        val inputStream = FileInputStream(fileData.file!!)
                        val outputStream = FileOutputStream(file)
                        // Copies the whole source in one channel transfer, from offset 0 to its
                        // size.
                        inputStream.channel.transferTo(0, inputStream.channel.size(), outputStream.channel)
                        inputStream.close()
                        outputStream.close()
                        attachments += FileProvider.getUriForFile(mActivity, mActivity.applicationContext.packageName + ".fileprovider", file)
                    }
                }
            }
        }
        return attachments
    }

    /**
     * When no update is in progress and the node is unchanged, this only hides the spinner.
     * Otherwise it runs base handling, collects form layers early if the node carries dataContent,
     * then background, layout, end of refresh and the data load, in that order.
     */
    override suspend fun onUpdateComplete(node: AFNode?, actionType: ActionType?) {
        hideLoading()
        if (!isUpdateInProgress && sameNode) {
            return
        }
        super.onUpdateComplete(node, actionType)
        if (node?.extras?.dataContent != null) {
            getAllFormLayers()
        }
        // build the content
        setColorsAndImages()
        buildLayout()
        finishRefresh()

        updateData()
    }

    /**
     * Runs on Main because it touches views. An image is shown only when its name is non-empty and
     * systemHelper exists. An empty name hides the view and drops its bitmap, while a missing
     * systemHelper leaves the view unchanged.
     */
    private suspend fun setColorsAndImages() {
        withContext(Dispatchers.Main) {
            val ctx = mActivity
            setBackgroundColor(SystemHelper.parseColor(style.getContentBackgroundColor((ctx.application as Mos).isLandscape()),"#FFFFFF"))
            val backgroundImage = style.getContentBackgroundImage((ctx.application as Mos).isLandscape())
            val backgroundImageView = findViewById<ImageView>(R.id.backgroundImage)
            if (backgroundImage != null && backgroundImage.isNotEmpty()) {
                ctx.systemHelper?.let {
                    backgroundImageView.visibility = View.VISIBLE
                    ImageHelper.setImage(
                        backgroundImageView,
                        backgroundImage,
                        ctx, it, null, null)
                }
            } else {
                backgroundImageView.visibility = View.GONE
                backgroundImageView.setImageBitmap(null)
            }
        }
    }

    private var ignoreKeyboard = false

    /**
     * Also switches the window's soft input mode: ADJUST_RESIZE when the keyboard is ignored,
     * ADJUST_PAN otherwise. This is posted to the UI thread.
     */
    fun setIgnoreKeyboard(ignoreKeyboard : Boolean) {
        this.ignoreKeyboard = ignoreKeyboard;
        mActivity.runOnUiThread {
            if (ignoreKeyboard) {
                mActivity.window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            } else {
                mActivity.window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }
        }
    }

    /**
     * First aligns the stored size to the orientation. It then swaps incoming values that are
     * exactly the stored pair reversed: in portrait with 1080x1920 stored, a 1920x1080 callback
     * becomes 1080x1920. Sizes apply only when the keyboard is hidden or ignored, so an open
     * keyboard does not shrink the layout. The container gets the height minus the navbar, for
     * example 1920 - 168 = 1752, and nothing is resized when that is not positive.
     */
    private suspend fun sizeChanged(w: Int, h: Int) {
        var innerW = w
        var innerH = h
        withContext(Dispatchers.Main) {
            if ((mActivity.application as Mos).isLandscape()) {
                if (innerWidth < innerHeight) {
                    val h = innerWidth
                    innerWidth = innerHeight
                    innerHeight = h;
                }
                if (innerW == innerHeight && innerH == innerWidth) {
                    val tmp = innerW
                    innerW = innerH
                    innerH = tmp
                }
            } else {
                if (innerWidth > innerHeight) {
                    val h = innerWidth
                    innerWidth = innerHeight
                    innerHeight = h;
                }
                if (innerW == innerHeight && innerH == innerWidth) {
                    val tmp = innerW
                    innerW = innerH
                    innerH = tmp
                }
            }

            if (ignoreKeyboard || !isKeyboardVisible()) {
                innerWidth = innerW
                innerHeight = innerH
                // Without both a container and a navbar, only the stored size is updated;
                // buildLayout uses it later.
                if (containerView != null && navbar != null) {
                    val realHeight = innerHeight - (navbar?.navbarHeight ?: 0)
                    if (realHeight > 0) {
                        containerView?.setWidthAndHeight(innerWidth, realHeight)

                        // Keeps the first child of content as tall as the container so the two do
                        // not drift apart.
                        val firstChild = content?.getChildAt(0)
                        val distUtils = firstChild?.layoutParams
                        if (distUtils != null && distUtils.height != realHeight) {
                            distUtils.height = realHeight
                            firstChild.layoutParams = distUtils
                        }
                    }
                }
            }
        }
        // Runs outside the Main block and reports the current keyboard state, whether or not the
        // size was applied.
        containerView?.keyboardChanged(isKeyboardVisible())
    }

    /**
     * Called on the UI thread. The work moves into a coroutine because sizeChanged suspends.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mActivity.coroutineScope.launch {
            sizeChanged(w, h)
        }
    }

    /**
     * When getBackendService returns null this call ends. The lambda passed to it launches the
     * same background, layout and data steps, so the build is redone if the service calls it
     * later.
     */
    internal suspend fun buildLayout() {
        val mos = mActivity.application as Mos
        val backendService = mos.getBackendService {
            mActivity.coroutineScope.launch {
                setColorsAndImages()
                buildLayout()
                updateData()
            }
        } ?: return

        // wait until a running build has finished
        var isBuilding = true
        while (isBuilding) {
            synchronized(this) {
                isBuilding = buildingLayout
                buildingLayout = true
            }
            if (isBuilding) {
                delay(1)
            }
        }

        val layoutName = getLayoutName()
        if (layoutName == null) {
            synchronized(this) {
                buildingLayout = false
            }
            return
        }
        val layout = backendService.layoutStore?.getLayout(layoutName)

        // Placeholders in the node content are replaced first, and the result becomes the JSON
        // data of the layer context.
        val jsonString = ReplaceHelper.replaceInString(mActivity, node.content ?: "", false, true)
        val json = JSON(jsonString)

        val context = LayerContext(mActivity as MosActivity, mActivity, backendService, MosView(), json, JSON(), "layered")
        context.isInLayeredView = true

        val group = content
        // An existing container reloads the new layout in place. Otherwise a container is created
        // and its initJob awaited before it is wired up.
        if (getContainerView() != null) {
            getContainerView()?.loadLayout(context, layoutName)
        } else if (group != null) {
            containerView = ContainerView(context, layoutName, false)
            getContainerView()?.initJob?.await()

            val cw: ContainerView? = getContainerView()
            val navbar = this.navbar
            // The navbar container comes from this view's navbar, or else the parent's. The two
            // are linked to each other and the other one is flagged as navbar before both reset
            // their state.
            var oContainer: ContainerView? = navbar?.containerView
            if (oContainer == null) {
                oContainer = afParent?.navbarContainer
            }
            if (oContainer != null) {
                oContainer.isNavbar = true
                cw?.container = oContainer
                oContainer.container = cw
                cw?.resetState()
                oContainer.resetState()
            }

            // The container is told the navbar is ready at once only when there is no viewStack.
            if (viewStack == null && cw != null) {
                cw.navbarIsReady()
            }

            if (visible.get() && cw != null) {
                cw.onResume()
            }


            if (cw != null) {
                val v = cw.getView()
                if (v != null) {
                    // addView must run on Main; the container loads its view only after it is
                    // attached.
                    withContext(Dispatchers.Main) {
                        group.addView(v)
                        layeredViewView = v
                    }
                    cw.load(v)
                }
            }


            // The same orientation swap as in sizeChanged, since the size may be stale after a
            // rotation.
            if (mos.isLandscape()) {
                if (innerWidth < innerHeight) {
                    val h = innerWidth
                    innerWidth = innerHeight
                    innerHeight = h;
                }
            } else {
                if (innerWidth > innerHeight) {
                    val h = innerWidth
                    innerWidth = innerHeight
                    innerHeight = h;
                }
            }
            // A width of 0 means no size has been reported yet, so sizing is left to sizeChanged.
            if (innerWidth != 0) {
                var realHeight = innerHeight
                if (navbar != null) {
                    // wait for navbar resize
                    while (navbar.navbarHeight == -1) {
                        delay(1)
                    }
                    realHeight -= navbar.navbarHeight
                }
                cw?.setWidthAndHeight(innerWidth, realHeight)
                val childCount = content?.childCount ?: 0
                if (childCount > 0) {
                    withContext(Dispatchers.Main) {
                        val firstChild = content?.getChildAt(0)
                        val params = firstChild?.layoutParams
                        if (params != null && params.height != realHeight) {
                            params.height = realHeight
                            firstChild.layoutParams = params
                        }
                    }
                }
            }

            // The queue is copied and cleared under the lock, so callbacks added while these run
            // wait for the next build.
            val waitingForContainer: Set<suspend () -> Unit>
            synchronized(this) {
                waitingForContainer = this.waitingForContainer
                this.waitingForContainer = setOf()
            }
            waitingForContainer.forEach { s -> s.invoke() }
        }

        // now set all data, so forms can set their values
        mos.eventsScope.launch {
            getAllFormLayers()
        }
        getAllFormLayers()
        synchronized(this) {
            buildingLayout = false
        }
        ready = true
    }

    /**
     * Treats the keyboard as open when the root view is more than 150 dp taller than the visible
     * window frame. For example, at density 3 the threshold is 450 px, so a 2000 px root with 1200
     * px visible counts as open. Returns false when the activity content has no ViewGroup child.
     */
    private fun isKeyboardVisible() : Boolean {
        val evaluatedThreshold = SystemHelper.dpToPx(mActivity, KEYBOARD_VISIBLE_THRESHOLD_DP)
        val scope: ViewGroup? = mActivity.findViewById(android.R.id.content)
        val rootView = scope?.getChildAt(0) as? ViewGroup ?: return false
        val rect = Rect()

        rootView.getWindowVisibleDisplayFrame(rect)

        val heightDiff = rootView.rootView.height - rect.height()

        return heightDiff > evaluatedThreshold
    }

    /**
     * Sizing runs again with the stored size so the container height subtracts the new navbar.
     */
    internal override suspend fun setupNavbar() {
        super.setupNavbar()
        sizeChanged(innerWidth, innerHeight)
    }

    /**
     * Without a dataUrl this only pushes the current data. With one, a null prepared URL ends the
     * call. A response with no body triggers no update.
     */
    private suspend fun updateData() {
        val dataUrl = node.extras.dataUrl
        if (dataUrl != null) {
            val url = mActivity.systemHelper?.prepareUrl(mActivity, dataUrl) ?: return
            (mActivity.application as Mos).getBackendService(null)?.networkManager?.getData(
                NetworkOptions(url),
            object :
                NetworkManager.DataCallback() {
                override suspend fun gotData(
                    data: ByteArray?,
                    encoding: String?,
                    mime: String?,
                    expires: Date?,
                    statusCode: Int,
                    headers: Map<String, String>?,
                    expiresIn: Long?
                ) {
                    if (data != null) {
                        try {
                            // The response charset is used, or UTF-8 if none is given; an unknown
                            // charset name throws and is logged by the handler below.
                            val charset = Charset.forName(encoding ?: "UTF-8")
                            val str = String(data, charset)

                            var json = JSON(str)
                            // If the body wraps its fields in a "response" object, that object is
                            // used instead of the top level.
                            json.getJSON("response")?.also {
                                json = it
                            }

                            // Each top-level entry is merged into mData (value first, then key);
                            // keys missing from the response keep their old values.
                            for (key in json.keys()) {
                                val value = json.getEntry(key)
                                if (value != null) {
                                    mData.put(value, key)
                                }
                            }
                        } catch (e: Exception) {
                            Logger.e(
                                e,
                                "Error while parsing data"
                            )
                        } catch (e: Error) {
                            Logger.e(
                                e,
                                "Error while parsing data"
                            )
                        }
                        // Runs even after a parse error, so layers still refresh with whatever
                        // mData holds.
                        dataUpdated()
                    }
                }
            })
        } else {
            dataUpdated()
        }
    }

    override suspend fun setData(data: JSON?) {
        super.setData(data)
        dataUpdated()
    }

    // needed to find to which layer we need to forward our data / render form callbacks

    suspend fun getAllFormLayers() {
        val tempFormLayers : MutableList<FormLayerView> = mutableListOf()
        if (getContainerView() != null) {
            getContainerView()?.getFormLayers(tempFormLayers)
            navbar?.containerView?.getFormLayers(tempFormLayers)
            tempFormLayers.forEach {
                it.dataChangedListener = dataChangedListener
                it.setFormData(mData)
            }
        }
        formLayers = tempFormLayers.toList()
        if (dataUpdated) {
            dataUpdated()
        }
        dataUpdated = false
    }

    /**
     * Order of the push: layers without their own form get mData when it differs, then every layer
     * refreshes. Views registered through getFormValueWithUpdates re-check their state and simple
     * listeners run. The parent is notified under the recursion guard, and finally the navbar
     * container's layers refresh.
     */
    override suspend fun dataUpdated() {
        if (ignoreDataUpdates) {
            return
        }
        dataUpdated = true

        formLayers.forEach {
            // only check for our subviews if we do not have set our own form
            if (it.form == null) {
                if (it.getFormData() != mData) {
                    it.setFormData(mData)
                }
            }
            it.dataUpdated()
        }
        formListener.forEach {
            it.checkState()
        }
        // A listener stays registered only if its reference is still alive and it returns true;
        // false, null or a cleared reference drops it.
        simpleFormListeners = simpleFormListeners.filter {
            val res = it.get()?.invoke()
            res ?: false
        }
        ignoreDataUpdates = true
        afParent?.dataUpdated()
        ignoreDataUpdates = false

        val finalList : MutableList<FormLayerView> = mutableListOf()
        navbarContainer?.getFormLayers(finalList)
        finalList.forEach {
            it.dataUpdated()
        }
    }


    /**
     * params is either a JSON array [onSuccess, onError] or an object with options; any other text
     * keeps the defaults (POST, the node's dataUrl, wrapped data, header appended). Parse errors
     * are printed and the values read so far are kept. For {"contentType":"JSON","url":" "} the
     * content type becomes json and the blank URL is ignored.
     */
    override suspend fun submitForm(params: String) {
        if (params == null) {
            return
        }
        var useDataKeyForFiles = false
        var contentType : String? = null
        var method: String = "POST"
        var additionalHeaders : List<JSON?>? = null
        var queryMap : List<JSON?>? = null
        var deprecatedDataStructure = true
        var appendMosHeader = true
        var onSuccess: String? = null
        var onError: String? = null
        var url : String? = node.extras.dataUrl
        try {
            if (params.startsWith("[") && params.endsWith("]")) {
                val jsonArray = JSON(params).toList() ?: listOf()

                if (jsonArray.isNotEmpty()) {
                    onSuccess = jsonArray[0] as? String
                    onError = jsonArray.getOrNull(1) as? String
                }
            } else if (params.startsWith("{") && params.endsWith("}")) {
                val paramsJSON = JSON(params)
                onSuccess = paramsJSON.getString("success") ?: paramsJSON.getString("onSuccess")
                onError = paramsJSON.getString("error") ?: paramsJSON.getString("onError")
                deprecatedDataStructure = paramsJSON.getBoolean("deprecatedDataStructure") ?: true
                useDataKeyForFiles = paramsJSON.getBoolean("useDataKeyForFiles") == true
                contentType = if (paramsJSON.getString("contentType")?.lowercase() == "json") "json" else null
                paramsJSON.getString("method")?.let { method = it }
                additionalHeaders = paramsJSON.getListJSON("additionalHeaders")
                queryMap = paramsJSON.getListJSON("queryMap")
                paramsJSON.getBoolean("appendMosHeader")?.let { appendMosHeader = it }
                paramsJSON.getString("url")?.let {
                    if (it.isNotBlank()) {
                        url = it
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // With no URL, only onError fires and no spinner is shown.
        if (url == null) {
            if (onError != null) {
                AFEventManager.fireEvent(onError, mActivity, mActivity, null, node.events, null)
            }
            return
        }

        showLoading()

        url = mActivity.systemHelper?.let { it.prepareUrl(mActivity, url!!) } ?: return
        // The deprecated structure wraps the form data as {"data": mData}.
        val postData = if (deprecatedDataStructure) {
            JSON(mapOf("data" to mData))
        } else {
            mData
        }
        var finalPostBinaries = getPostBinaries()

        // Every layer validates before sending; on failure the spinner is hidden and neither event
        // fires.
        if (validateForm()) {
            if (!useDataKeyForFiles) {
                // Without useDataKeyForFiles, files from all fields are merged under the single
                // key "binaryFile", keyed by file name, so equal names keep the last one.
                finalPostBinaries = mapOf("binaryFile" to finalPostBinaries.values.flatMap { it.toList() }.toMap())
            }
            // Null file names are sent as empty strings. The result's success flag picks onSuccess
            // or onError, and result.data is passed to the event.
            val result = RequestAction.performRequestSync(mActivity, url!!, postData, method, contentType, additionalHeaders?.filterNotNull(), queryMap?.filterNotNull(), finalPostBinaries.mapValues { (_, files) -> files.map { (name, file) -> Pair(name ?: "", file) } }, appendMosHeader, false, 0, 0, true, false)
            hideLoading()
            (if (result.success) onSuccess else onError)?.let { AFEventManager.fireEvent(it, mActivity, mActivity, null, node.events, null, result.data) }
        } else {
            hideLoading()
        }
    }

    suspend fun getMail(to: Array<String>?, cc: Array<String>?, bcc: Array<String>?, subject: String?, body: String?): Mail {
        var subjectF = subject
        var ccF = cc
        var bccF = bcc
        var toF = to
        val attachments = getAttachments()
        var bodyF = body ?: node.content ?: ""
        val toSearch = "@@to:.*?@@"
        val ccSearch = "@@cc:.*?@@"
        val bccSearch = "@@bcc:.*?@@"
        val subjectSearch = "@@subject:.*?@@"

        var p : Pattern? = Pattern.compile(toSearch)
        var m = p!!.matcher(bodyF)
        if (m.find()) {
            val group = m.group()
            val replaced = m.replaceFirst("")
            if (replaced != null) {
                bodyF = replaced
            }
            val emails = mData.getString(group) ?: run {
                group.substring(5,group.length -2)
            }
            toF = emails.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        }

        p = Pattern.compile(ccSearch)
        m = p.matcher(bodyF)
        if (m.find()) {
            val group = m.group()
            val replaced = m.replaceFirst("")
            if (replaced != null) {
                bodyF = replaced
            }
            val emails = mData.getString(group) ?: run {
                group.substring(5,group.length -2)
            }
            ccF = emails.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        }

        p = Pattern.compile(bccSearch)
        m = p.matcher(bodyF)
        if (m.find()) {
            val group = m.group()
            val replaced = m.replaceFirst("")
            if (replaced != null) {
                bodyF = replaced
            }
            val emails = mData.getString(group) ?: run {
                group.substring(6,group.length -2)
            }
            bccF = emails.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        }

        p = Pattern.compile(subjectSearch)
        m = p.matcher(bodyF)
        if (m.find()) {
            val group = m.group()
            val replaced = m.replaceFirst("")
            if (replaced != null) {
                bodyF = replaced
            }
            subjectF = mData.getString(group) ?: run {
                group.substring(10,group.length -2)
            }
        }

        // Any remaining @@key@@ is replaced by mData's value or removed. The matcher is reset
        // after each edit because the string changed, so scanning restarts at the beginning and
        // also sees text that was just inserted.
        val finalPattern = "@@.*?@@"
        p = Pattern.compile(finalPattern)
        m = p.matcher(bodyF)
        while (m.find()) {
            val group = m.group()
            val parsed = group.substring(2,group.length - 2)
            val replaced = mData.getString(parsed)
            if (replaced != null) {

                bodyF = "${bodyF.substring(0, m.start())}${replaced}${bodyF.substring(m.end())}"
                m.reset(bodyF)
            } else {
                bodyF = "${bodyF.substring(0, m.start())}${bodyF.substring(m.end())}"
                m.reset(bodyF)
            }
        }

        return Mail(toF, ccF, bccF, subjectF, bodyF, attachments)
    }

    /**
     * Stores the value and pushes it to all layers and listeners at once.
     */
    suspend fun setFormValue(key: String, value: String) {
        mData.put(value, key)
        dataUpdated()
    }

    /**
     * LayerViews that read a value through getFormValueWithUpdates; as a set it holds each view
     * once, and dataUpdated asks each to re-check its state.
     */
    private var formListener : Set<LayerView> = setOf()
    fun getFormValueWithUpdates(key: String, view: LayerView?): String {
        view?.let {
            formListener+=it
        }
        return getFormValue(key)
    }

    /**
     * Weak references, so a listener stays only while its owner keeps a strong reference to it.
     */
    private var simpleFormListeners : List<WeakReference<suspend () -> Boolean?>> = listOf()

    /**
     * Drops cleared references, then adds the listener only if an equal one is not already
     * registered.
     */
    fun registerFormListener(listener: (suspend () -> Boolean?)) {
        var contained = false
        simpleFormListeners = simpleFormListeners.filter {
            val f = it.get()
            if (f == listener) {
                contained = true
            }
            f != null
        }
        if (!contained) {
            simpleFormListeners += WeakReference(listener)
        }
    }

    /**
     * A dotted key is read as a path, so "address.city" reads getString("address", "city"); a
     * missing value yields "". The mData reference is read under the lock.
     */
    fun getFormValue(key: String): String {
        val json : JSON
        synchronized(this) {
            json = mData
        }
        return json.getString(*key.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())?: ""
    }

    /**
     * Uses the non-short-circuit and, so validateField runs on every layer even after one fails.
     */
    suspend fun validateForm(form: String? = null) : Boolean {
        var returnValue = true
        formLayers.forEach {
            returnValue = returnValue and it.validateField(form)
        }
        return returnValue
    }

    /**
     * If the key parses as JSON with a "field" entry, that entry names the value; otherwise the
     * key itself is removed.
     */
    suspend fun clearFormValue(key: String) {
        var _name = key
        _name = JSON(_name).getString("field") ?: _name

        mData.remove(_name)
        dataUpdated()
    }

    /**
     * Data is pushed first, then layers bound to a formDataKey reset their own input.
     */
    override suspend fun resetForm() {
        super.resetForm()
        dataUpdated()
        formLayers.forEach {
            if (it.formDataKey != null) {
                it.reset()
            }
        }
    }

    override fun clearView() {
        super.clearView()
        content?.removeAllViews()
    }

    /**
     * The container gets the full stored height here, without subtracting the navbar.
     */
    override suspend fun orientationChanged(isLandscape: Boolean) {
        super.orientationChanged(isLandscape)
        if (isLandscape) {
            if (innerWidth < innerHeight) {
                val h = innerWidth
                innerWidth = innerHeight
                innerHeight = h;
            }
        } else {
            if (innerWidth > innerHeight) {
                val h = innerWidth
                innerWidth = innerHeight
                innerHeight = h;
            }
        }
        containerView?.setWidthAndHeight(innerWidth, innerHeight)
    }

    override fun setIsInMenu() {
        super.setIsInMenu()
        ignoreKeyboard = true;
    }

    /**
     * View-finished listeners run every time; onViewFinished only for the last sub view.
     */
    suspend fun subViewFinished(lastView: Boolean) {
        informOnViewFinishListeners()

        if (lastView) {
            onViewFinished?.invoke()
        }
    }

    /**
     * Returns null before a container exists.
     */
    suspend fun getLayer(name: String): LayerView? {
        val value = getContainerView()
        if (value == null) {
            return null
        }
        return value.getViewByName(name, null, true)
    }

    /**
     * Returns the first file of the named field, in the order the field's file map holds them.
     */
    suspend fun getFormFile(name: String): FileWrapper? {
        return getPostBinaries()[name]?.values?.firstOrNull()
    }


    /**
     * Forwarded in a coroutine only when a container exists when the result arrives.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (containerView != null) {
            mActivity.coroutineScope.launch {
                getContainerView()?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override suspend fun onPause() {
        super.onPause()
        visible.set(false)

        getContainerView()?.onPause()
        navbar?.containerView?.onPause()
    }

    /**
     * Form layers are collected again so that layers created while paused get the listener and the
     * current data.
     */
    override suspend fun onResume() {
        super.onResume()
        visible.set(true)

        getContainerView()?.onResume()
        navbar?.containerView?.onResume()

        getAllFormLayers()
    }

    /**
     * The container is paused, its view unloaded, then destroyed, and both references are cleared
     * before base teardown.
     */
    override suspend fun onDestroy() {
        if (getContainerView() != null) {
            getContainerView()?.onPause()
            if(layeredViewView != null) {
                getContainerView()?.unload(layeredViewView!!)
            }
            getContainerView()?.onDestroy()
            containerView = null
            layeredViewView = null
        }

        super.onDestroy()
    }

    /**
     * Back first leaves YouTube full screen, then lets the container handle it, and only then
     * falls back to the base view.
     */
    override suspend fun onBackPressed() : Boolean {
        if (youTubePlayerFullScreen) {
            youTubeExitFullScreen()
            return true
        }
        if (getContainerView() != null) {
            if (getContainerView()?.onBackPressed() == true) {
                return true
            }
        }
        return super.onBackPressed()
    }

    override suspend fun resetData() {
        super.resetData()
        getAllFormLayers()
    }

    /**
     * Every web layer in the container reloads in addition to the base refresh.
     */
    override suspend fun startRefresh() {
        super.startRefresh()
        getContainerView()?.webLayer?.forEach { it.reload() }
    }

    /**
     * The first call creates the player view, ties it to the activity lifecycle and adds a
     * listener. Until onReady, youTubePlayer is null, so the video starts from onReady using the
     * first call's arguments. Later calls reuse the player and only change the video and controls.
     * The current requested orientation is saved and replaced with SCREEN_ORIENTATION_USER.
     */
    fun youTubeFullScreen(videoId: String, position: Float, running: Boolean, showControls: Boolean = true, showFullScreenButton: Boolean = true, callback : (Float, Boolean) -> Unit) {
        if (youTubeViewContainer == null) {
            return
        }
        if (!youTubeReady) {
            // initialize YouTubePlayerView
            youTubeView = YouTubePlayerView(mActivity)
            youTubeViewContainer.addView(youTubeView)
            mActivity.lifecycle.addObserver(youTubeView!!)

            youTubeView?.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    super.onReady(youTubePlayer)
                    this@LayeredView.youTubePlayer = youTubePlayer
                    playerUiController = DefaultPlayerUiController(youTubeView!!, youTubePlayer).apply {
                        youTubeView?.setCustomPlayerUi(rootView)
                        showFullscreenButton(showFullScreenButton)
                        showUi(showControls)
                        setFullscreenButtonClickListener {
                            mActivity.coroutineScope.launch {
                                youTubeExitFullScreen()
                            }
                        }
                    }

                    if (running) {
                        youTubePlayer.loadVideo(videoId, position)
                        youTubePlayer.play()
                    } else {
                        youTubePlayer.cueVideo(videoId, position)
                    }
                }
                // Tracks playback time so exit can report where the video stopped.
                override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                    super.onCurrentSecond(youTubePlayer, second)
                    youTubePosition = second
                }
                override fun onStateChange(
                    youTubePlayer: YouTubePlayer,
                    state: PlayerConstants.PlayerState
                ) {
                    super.onStateChange(youTubePlayer, state)
                    // Only the PLAYING state counts as running; pause, buffering and end all read
                    // as stopped.
                    youTubeRunning = state == PlayerConstants.PlayerState.PLAYING
                }
            })
            youTubeReady = true
        }
        playerUiController?.also {
            it.showFullscreenButton(showFullScreenButton)
            it.showUi(showControls)
        }
        mActivity.coroutineScope.launch(Dispatchers.Main) {
            youTubeViewContainer.visibility = View.VISIBLE
        }
        youTubePosition = position
        youTubeRunning = running
        youTubePlayerCallback = callback
        youTubePlayerFullScreen = true
        if (running) {
            youTubePlayer?.loadVideo(videoId, position)
            youTubePlayer?.play()
        } else {
            youTubePlayer?.cueVideo(videoId, position)
        }
        youTubeOrientationBefore = mActivity.requestedOrientation
        mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    }
    /**
     * Position and running state are captured before the reset, then the overlay hides, playback
     * pauses and rewinds to 0, and the orientation is restored. For a video stopped at 42.5 s
     * while playing, the callback gets (42.5, true).
     */
    internal suspend fun youTubeExitFullScreen() {
        val position = youTubePosition
        val running = youTubeRunning
        val callback = youTubePlayerCallback
        withContext(Dispatchers.Main) {
            youTubeViewContainer?.visibility = View.GONE
        }
        youTubePlayer?.pause()
        youTubePlayer?.seekTo(0f)
        youTubePosition = 0f
        youTubeRunning = false
        youTubePlayerFullScreen = false
        youTubePlayerCallback = { _, _ ->  }
        mActivity.requestedOrientation = youTubeOrientationBefore
        callback.invoke(position, running)
    }

    companion object {
        /**
         * Height gap in dp above which isKeyboardVisible treats the keyboard as open.
         */
        private const val KEYBOARD_VISIBLE_THRESHOLD_DP = 150
    }
}
