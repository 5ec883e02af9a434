/*
 * Supplies an AutoCompleteTextView with suggestions, taken either from a named database query or
 * from a URL request that returns JSON. The filter looks up the typed text and stores the matches
 * in result, and publishResults then tells the view to redraw. getView shows each match as an
 * AutoCompleteView, which renders the match through the display template in a ContainerView layer.
 * getItem and isValid apply the result template to a match to get the string that is chosen and
 * checked. result, args, childHeight and both templates are shared between the filter, the rows
 * and the adapter callbacks.
 */
package de.syreren.views.layer.form

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner

import de.syreren.BackendService
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.MosActivity
import de.syreren.MosView
import de.syreren.TemplateManager
import de.syreren.layers.Query
import de.syreren.net.NetworkOptions
import de.syreren.utils.UnitSize
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.ContainerView

import java.lang.ref.WeakReference

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class AutocompleteAdapter(
    private val selectionListener: (item: String) -> Unit,
    private val query: Query?,
    private val url: String?,
    private val additionalHeaders: List<NetworkOptions.AdditionalHeader>?,
    private val resultPath: String?,
    resultTemplate: String?,
    displayTemplate: String?,
    private val displayLayout: String,
    private val aspectRatio: Double,
    private val displayHeight: String?,
    private val mosView: MosView,
    private val backendService: BackendService,
    activity: BaseActivity,
    lifecycleOwner: LifecycleOwner?,
    private val parentContainer: ContainerView?,
    private val leadingDelimiter: String?,
    private val trailingDelimiter: String?,
) : BaseAdapter(), Filterable, AutoCompleteTextView.Validator {
    /**
     * Assigning a width recomputes the row height only when no displayHeight was given, for
     * example width 1080 with aspectRatio 1.0 gives childHeight 1080 * 1.0 / 12 = 90.
     */
    var width: Int = 0
        set(value) {
            field = value
            if (displayHeight == null) {
                childHeight = (value * aspectRatio / 12).toInt()
            }
        }
    /**
     * Filled asynchronously by the constructor, so rows built before it arrives are rendered with
     * a null template.
     */
    private var displayTemplate: JSON? = null
    private var resultTemplate: String? = null
    /**
     * Current matches, replaced as a whole by publishResults; getCount, getItem, isValid and
     * getView all read it.
     */
    private var result: List<JSON>
    internal var childHeight: Int
    private var ranked = false
    /**
     * Query arguments followed by one or two search slots, which performFiltering overwrites in
     * place before each database query.
     */
    private var args: Array<String>? = null
    /**
     * Text equal to this value skips the lookup, so filtering produces no matches for it.
     */
    var externalValue: CharSequence? = null
    override fun getFilter(): Filter {
        return filter
    }

    private val filter: Filter
    /**
     * Held weakly; once the owner has been collected, getView returns null instead of building
     * rows.
     */
    private var lifecycleOwner: WeakReference<LifecycleOwner?> = WeakReference(lifecycleOwner)

    init {
        result = listOf()
        childHeight = if (displayHeight != null) {
            // With an explicit displayHeight the size is resolved against 1080 and rounded;
            // otherwise the height is the device width, or 1080 when it is unknown, times
            // aspectRatio divided by 12.
            UnitSize(displayHeight, activity.systemHelper).getSize(1080).roundToInt()
        } else {
            ((activity.systemHelper?.deviceWidthPx
                ?: 1080F) * aspectRatio / 12F).roundToInt()
        }
        filter = object : Filter() {
            // Android runs this off the main thread, so the runBlocking calls below block only the
            // filter's worker thread.
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val res = FilterResults()
                if (charSequence == null) {
                    return res
                }
                // When the text equals externalValue, res keeps its defaults, and publishResults
                // then clears the list.
                if (charSequence != externalValue) {
                    if (query != null) {
                        val text = charSequence.toString()
                        // With query args ["a","b"] and text "ab", an unranked array becomes
                        // ["a","b","%ab%"] and a ranked one becomes ["a","b","ab%","%ab%"].
                        args?.let { args ->
                            if (args.isNotEmpty()) {
                                // Add % to end of last arg
                                args[args.size - 1] = "%$text%"
                                // if ranked also add % to second to end of arg
                                if (ranked) args[args.size - 2] = "$text%"
                            }
                        }
                        var values: List<JSON>? = null
                        query.table?.let { table ->
                            query.name?.let { name ->
                                runBlocking {
                                    values = backendService.database?.query(
                                        table, name, args, activity
                                    )
                                }
                            }
                        }
                        // A missing table or name, or a null database, leaves values null and
                        // yields a count of 0.
                        res.count = values?.size ?: 0
                        res.values = values
                    } else if (url != null) {
                        val urlValues = HashMap<String, String>()
                        urlValues["search"] = charSequence.toString()
                        // The typed text is substituted for the search key in the URL, with "{{"
                        // and "}}" as delimiters unless others were given.
                        val substitutedUrl = TemplateManager.applyTemplate(
                            url, urlValues, listOf(
                                Pair(
                                    leadingDelimiter ?: "{{", trailingDelimiter ?: "}}"
                                )
                            )
                        )
                        if (substitutedUrl != null) {
                            // Only the headers and the substituted URL are set here; the other
                            // options keep their defaults.
                            val options = NetworkOptions(url = substitutedUrl).also { options ->
                                if (additionalHeaders != null) {
                                    options.additionalHeaders = additionalHeaders
                                }
                            }
                            val response = runBlocking {
                                backendService.networkManager?.getDataSynchronous(options)
                            }
                            if (response != null) {
                                response.content?.let { content ->
                                    try {
                                        val s = String(content)
                                        var json: JSON? = JSON(s)
                                        if (resultPath != null) {
                                            // A path such as "data.items." splits to
                                            // ["data","items",""], and the trailing empty key is
                                            // dropped before walking the JSON.
                                            val arr = resultPath.split(".").dropLastWhile { key ->
                                                key.isEmpty()
                                            }.toTypedArray()
                                            json = json?.getJSON(*arr)
                                        }
                                        // If the path is missing or the value is not a list, res
                                        // stays empty.
                                        json?.toListJSON()?.let { list ->
                                            res.count = list.size
                                            res.values = list
                                        }
                                    } catch (e: Exception) {
                                        // unparsable responses yield no results
                                    }
                                }
                            }
                        }
                    }
                }
                return res
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // Anything other than a list, including null results, becomes an empty list, and
                // non-JSON elements are discarded.
                result = when (filterResults?.values) {
                    is List<*> -> {
                        val list = filterResults.values as? List<*>
                        val filtered = list?.filterIsInstance<JSON>()
                            ?: emptyList()
                        filtered
                    }
                    else -> emptyList()
                }

                // An empty list invalidates the data set so the dropdown is dismissed rather than
                // showing stale rows.
                if (result.isNotEmpty()) {
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
        if (query != null) {
            val list = query.args
            ranked = query.ranked ?: false
            // Sized for the query args plus one trailing search slot, or two when ranked. The
            // leading slots hold the query args, and the search slots start empty and are filled
            // by performFiltering.
            args = Array(list.size + if (ranked) 2 else 1) { list.getOrNull(it) ?: "" }
            list.toTypedArray()

        }
        // The constructor waits for the result template, because getItem and isValid need it as
        // soon as matches appear.
        this.resultTemplate =
            runBlocking {
                backendService.templateStore?.getTemplate(resultTemplate)?.getString("value")
            }
        activity.coroutineScope.launch {
            this@AutocompleteAdapter.displayTemplate =
                backendService.templateStore?.getTemplate(displayTemplate)
        }
    }

    /**
     * One suggestion row whose content is a ContainerView built asynchronously from displayLayout
     * and sized to childHeight.
     */
    inner class AutoCompleteView(ctx: Context, lifecycleOwner: LifecycleOwner, data: JSON) : FrameLayout(ctx) {
        var layer: ContainerView? = null
        /**
         * Position in result that a click selects; getView resets it whenever the row is reused
         * for another position.
         */
        private var index = 0
        var data: JSON = data
        private val lifecycleOwner: WeakReference<LifecycleOwner> = WeakReference(lifecycleOwner)

        init {
            // Reads the item at click time, so the string chosen follows the current index and
            // result, not the data at construction.
            setOnClickListener { selectionListener(getItem(index).toString()) }
            minimumHeight = childHeight
            // Without a MosActivity context no layer is built, and the row stays an empty frame of
            // minimum height.
            if (ctx is MosActivity) {
                val lc = LayerContext(
                    ctx,
                    lifecycleOwner,
                    backendService,
                    mosView,
                    data,
                    this@AutocompleteAdapter.parentContainer?.context?.form ?: JSON(),
                    "autocomplete"
                )
                lc.container = this@AutocompleteAdapter.parentContainer
                ctx.coroutineScope.launch {
                    val layer = ContainerView(lc, displayLayout)
                    layer.alwaysClicked = this@AutoCompleteView
                    layer.container = this@AutocompleteAdapter.parentContainer
                    // The view is created and attached on the main thread, while loading and
                    // resuming the layer run in the launching scope.
                    val view = withContext(Dispatchers.Main) { layer.getViewSync() }
                    layer.load(view)
                    layer.onResume()
                    withContext(Dispatchers.Main) {
                        addView(
                            view,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            childHeight
                        )
                    }
                    // The layer is assigned only after it has been attached, so updateData called
                    // before that returns early and keeps only the new data, applied here.
                    this@AutoCompleteView.layer = layer
                    // The identity check detects data swapped in by getView while the layer was
                    // being built and renders that newer data.
                    if (this@AutoCompleteView.data !== data) updateData(this@AutoCompleteView.data)
                }
            }
        }

        /**
         * Always stores the data first, then rebuilds the layer context and updates the layer only
         * when the layer, a MosActivity context and the lifecycle owner are all available.
         */
        suspend fun updateData(data: JSON) {
            this@AutoCompleteView.data = data
            val layer = layer ?: return
            val mosActivity = context as? MosActivity ?: return
            val owner = lifecycleOwner.get() ?: return

            val lc = LayerContext(
                mosActivity,
                owner,
                backendService,
                mosView,
                data,
                parentContainer?.context?.form ?: JSON(),
                "autocomplete"
            )
            lc.container = parentContainer
            layer.update(lc, displayLayout)
        }

        fun setIndex(index: Int) {
            this.index = index
        }
    }

    override fun getCount(): Int {
        return result.size
    }

    /**
     * Out-of-range positions give null; without a result template the raw JSON match is returned.
     */
    override fun getItem(i: Int): Any? {
        return result.getOrNull(i)?.let { json ->
            val template = resultTemplate
            if (template != null) {
                TemplateManager.applyTemplate(
                    template, json.toMap(), listOf(
                        Pair(
                            leadingDelimiter ?: "{{", trailingDelimiter ?: "}}"
                        )
                    )
                )
            } else json
        }
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * True only when the text exactly equals one match rendered through the result template; null
     * text or no matches give false.
     */
    override fun isValid(charSequence: CharSequence?): Boolean {
        charSequence?.let {
            val text = it.toString()
            result.forEach { json ->
                val resultString = TemplateManager.applyTemplate(
                    resultTemplate, json.toMap(), listOf(
                        Pair(
                            leadingDelimiter ?: "{{", trailingDelimiter ?: "}}"
                        )
                    )
                )
                if (resultString != null && resultString == text) return true
            }
        }
        return false
    }

    override fun fixText(charSequence: CharSequence): CharSequence {
        return ""
    }

    /**
     * Builds a row from the display template applied to the match at position i, and uses empty
     * JSON for positions outside result.
     */
    override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View? {
        val owner = lifecycleOwner.get() ?: return null
        val vg = viewGroup ?: return null
        val d = if (i in result.indices) {
            JSON(
                TemplateManager.applyTemplateJson(
                    displayTemplate, (result.getOrNull(i) ?: JSON(emptyMap())).toMap(), listOf(
                        Pair(
                            leadingDelimiter ?: "{{", trailingDelimiter ?: "}}"
                        )
                    )
                )
            )
        } else {
            JSON(emptyMap())
        }
        // A reused row with a built layer is updated and resumed in a coroutine; one still
        // building only gets its data replaced, which its constructor coroutine applies when it
        // finishes.
        return if (view is AutoCompleteView) {
            view.layer?.let { layer ->
                (layer.activity.get() as MosActivity?)?.coroutineScope?.launch {
                    view.updateData(d)
                    layer.onResume()
                }
            }
            view.setIndex(i)
            if (view.layer == null) view.data = d
            view
        } else {
            // New rows start their layer building in the constructor, so the layer check below
            // acts only if that has already completed.
            val autoCompleteView = AutoCompleteView(vg.context, owner, d)
            autoCompleteView.setIndex(i)
            autoCompleteView.layer?.let { layer ->
                (layer.activity.get() as MosActivity?)?.coroutineScope?.launch {
                    layer.onResume()
                }
            }
            autoCompleteView
        }
    }
}
