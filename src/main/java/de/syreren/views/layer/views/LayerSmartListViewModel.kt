/*
 * Holds the observable state that a smart list layer view reads and writes: content hooks, loading
 * and error flags, tile and layout settings, scroll targets and insets, each in its own observable
 * delta holder. setInsets is the only method, and it stores the insets passed through the
 * InsetModel interface into systemInsets. SmartListState keeps the list's layout manager weakly,
 * and the two iteration classes pair a target index or id with an iteration number.
 */
package de.syreren.views.layer.views

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.syreren.layers.subLayer.Style
import de.syreren.utils.ObservableDeltaBoolean
import de.syreren.utils.ObservableDeltaField
import de.syreren.utils.ObservableDeltaInt
import de.syreren.utils.UnitSize
import de.syreren.views.layer.smartList.SmartListAdapter
import de.syreren.views.layer.smartList.SmartListItemSection

import java.lang.ref.WeakReference

class LayerSmartListViewModel : LayerViewBaseModel(), InsetModel {
  /**
   * Starts without a layout manager, and the weak reference lets the manager be garbage collected
   * even while this model lives.
   */
  val state = SmartListState(null)
  val refreshListener = ObservableDeltaField<(() -> Unit)>()
  // enabled by default
  val pullToRefreshEnabled = ObservableDeltaBoolean(true)
  val getContent = ObservableDeltaField<(() -> Unit)>()
  val scrollListener = ObservableDeltaField<RecyclerView.OnScrollListener?>()
  val layout = ObservableDeltaField<String?>()
  val itemStyle = ObservableDeltaField<Int?>()
  val tileLayout = ObservableDeltaField<String?>()
  val standardNoDataText = ObservableDeltaField<String?>()
  val noDataStyle = ObservableDeltaField<Style?>()
  /**
   * When true, uses a grid of multiple columns instead of a vanilla LinearLayout.
   */
  val isTileMode = ObservableDeltaBoolean()
  /**
   * The desired width of one tile (without spacing).
   */
  val tileWidth = ObservableDeltaField<UnitSize?>()
  val filterModel = SmartFilterModel()
  val adapter = ObservableDeltaField<SmartListAdapter?>()
  val sections = ObservableDeltaField<MutableList<SmartListItemSection>?>()
  val updating = ObservableDeltaBoolean()
  val error = ObservableDeltaBoolean()
  val displaysSectionsOnRight = ObservableDeltaBoolean()
  val showNoDataText = ObservableDeltaBoolean()
  val scrollToTop = ObservableDeltaInt(-1)
  val insetLeft = ObservableDeltaInt(0)
  val insetTop = ObservableDeltaInt(0)
  val insetRight = ObservableDeltaInt(0)
  val insetBottom = ObservableDeltaInt(0)
  val goToIndex = ObservableDeltaField<IndexIteration?>()
  val goToId = ObservableDeltaField<IdIteration?>()
  val systemInsets = ObservableDeltaField<Insets?>()

  /**
   * Only top and bottom arrive here; they replace systemInsets as one Insets value and leave the
   * four inset fields above unchanged.
   */
  override fun setInsets(top: Int, bottom: Int) {
    systemInsets.set(Insets(top, bottom))
  }

  data class SmartListState(var listManager: WeakReference<LinearLayoutManager>?)

  /**
   * Data class equality covers iteration too, so IndexIteration(3, 1) and IndexIteration(3, 2) are
   * unequal even though both name index 3.
   */
  data class IndexIteration(val index: Int, val iteration: Int) // index of model item
  data class IdIteration(val id: String, val iteration: Int)
}
