package de.syreren.views.layer

import de.syreren.BackendService
import de.syreren.BaseActivity
import de.syreren.JSON
import de.syreren.Mos
import de.syreren.database.TranslationStore
import de.syreren.layers.Layer
import de.syreren.layers.enums.LayerType
import de.syreren.layers.subLayer.BarcodeRendererLayer
import de.syreren.layers.subLayer.CalendarLayer
import de.syreren.layers.subLayer.ChatLayer
import de.syreren.layers.subLayer.ColorLayer
import de.syreren.layers.subLayer.ContainerLayer
import de.syreren.layers.subLayer.GalleryLayer
import de.syreren.layers.subLayer.GoniometerLayer
import de.syreren.layers.subLayer.GradientLayer
import de.syreren.layers.subLayer.GridLayer
import de.syreren.layers.subLayer.ImageLayer
import de.syreren.layers.subLayer.LayoutLayer
import de.syreren.layers.subLayer.LevelLayer
import de.syreren.layers.subLayer.MapLayer
import de.syreren.layers.subLayer.MultiLayoutLayer
import de.syreren.layers.subLayer.PDFLayer
import de.syreren.layers.subLayer.PaginationLayer
import de.syreren.layers.subLayer.ProgressBarLayer
import de.syreren.layers.subLayer.RoutingLayer
import de.syreren.layers.subLayer.RulerLayer
import de.syreren.layers.subLayer.SmartListLayer
import de.syreren.layers.subLayer.StackLayoutLayer
import de.syreren.layers.subLayer.TextLayer
import de.syreren.layers.subLayer.VideoLayer
import de.syreren.layers.subLayer.WebLayer
import de.syreren.layers.subLayer.YouTubeLayer
import de.syreren.layers.subLayer.form.BarcodeLayer
import de.syreren.layers.subLayer.form.CheckBoxLayer
import de.syreren.layers.subLayer.form.DatePickerLayer
import de.syreren.layers.subLayer.form.FormLayer
import de.syreren.layers.subLayer.form.PickerLayer
import de.syreren.layers.subLayer.form.SegmentedLayer
import de.syreren.layers.subLayer.form.SelectBoxLayer
import de.syreren.layers.subLayer.form.SliderLayer
import de.syreren.layers.subLayer.form.SpeechRecognitionLayer
import de.syreren.layers.subLayer.form.TextBoxLayer
import de.syreren.layers.subLayer.form.TouchLayer
import de.syreren.utils.ReplaceHelper
import de.syreren.utils.SystemHelper
import de.syreren.utils.context.LayerContext
import de.syreren.views.layer.form.BarcodeLayerView
import de.syreren.views.layer.form.CameraLayerView
import de.syreren.views.layer.form.CheckBoxLayerView
import de.syreren.views.layer.form.DatePickerLayerView
import de.syreren.views.layer.form.SegmentedLayerView
import de.syreren.views.layer.form.SelectBoxLayerView
import de.syreren.views.layer.form.SliderLayerView
import de.syreren.views.layer.form.SpeechRecognition
import de.syreren.views.layer.form.TextBoxLayerView
import de.syreren.views.layer.form.TouchLayerView
import de.syreren.views.layer.form.picker.PickerLayerView
import de.syreren.views.layer.smartList.SmartList
import kotlinx.coroutines.Deferred

/**
 * Base view for a layer. It is also used directly when no specific view is produced for the
 * layer's type.
 */
open class LayerView {
 private var autoPlayGallery: AutoPlayGalleryLayerView? = null
 private var container: ContainerView? = null
 private var gallery: GalleryLayerView? = null
 private var grid: GridLayerView? = null
 open var initJob: Deferred<Unit>? = null
 val backendService: BackendService
 /**
  * Volatile, so a write on one thread is seen by reads on other threads.
  */
 @Volatile
 open var data: JSON? = null
 /**
  * Awaited before initJob whenever a view is built through getLayerView.
  */
 val baseInitJob: Deferred<Unit>?

 abstract class Factory<T : LayerView, U : Layer> { abstract fun createLayerView(context: LayerContext, layer: U): T }

 companion object {
  // Merges the layer, resolves and translates its value, picks the matching view and waits for it to be set up
  internal suspend fun getLayerView(context: LayerContext, layer: Layer): LayerView {
   val data = context.data
   // This cast is unchecked, so the context's activity must be a BaseActivity.
   val baseActivity = context.activity as BaseActivity

   var mergedLayer = mergeLayer(data, layer, baseActivity)

   val type = mergedLayer.type
   // The value is serialised, its placeholders are replaced in the text, and the result is parsed
   // again, so replacements must leave valid JSON. A null value is left untouched.
   mergedLayer.value?.toJSONString()?.let {
    // Resolve placeholders in the layer value
    val replaceString = ReplaceHelper.replaceInString(context.activity, it, true, false)
    mergedLayer.value = JSON(replaceString)
   }

   val activity = context.activity
   val language: String = SystemHelper.getLanguage(activity, true)
   val backendService: BackendService? = (activity.application as? Mos)?.backendService
   val translationStore: TranslationStore? = backendService?.translationStore
   // This is false when the application is not Mos or has no translation store, and then no
   // listener is registered below.
   val translate: Boolean = translationStore?.let { mergedLayer.translate(it, language) } ?: false

   // Most branches test the incoming layer's class but cast the merged one. When the test fails,
   // the branch yields null and the generic LayerView below is used instead.
   val layerView: LayerView? = when (type) {
    LayerType.color -> if(layer is ColorLayer) ColorLayerView(context, mergedLayer as ColorLayer) else null
    LayerType.image -> if(layer is ImageLayer) ImageLayerView(context, mergedLayer as ImageLayer) else null
    LayerType.text -> if(layer is TextLayer) TextLayerView(context, mergedLayer as TextLayer) else null
    LayerType.gallery -> if(layer is GalleryLayer) GalleryLayerView(context, mergedLayer as GalleryLayer) else null
    LayerType.container -> if(layer is ContainerLayer) ContainerView(context, mergedLayer as ContainerLayer) else null
    LayerType.textBox -> if(layer is TextBoxLayer) TextBoxLayerView(context, mergedLayer as TextBoxLayer) else null
    LayerType.checkBox -> if(layer is CheckBoxLayer) CheckBoxLayerView(context, mergedLayer as CheckBoxLayer) else null
    LayerType.selectBox -> if(layer is SelectBoxLayer) SelectBoxLayerView(context, mergedLayer as SelectBoxLayer) else null
    LayerType.pagination -> if(layer is PaginationLayer) PaginationLayerView(context, mergedLayer as PaginationLayer) else null
    LayerType.grid -> if(layer is GridLayer) GridLayerView(context, mergedLayer as GridLayer) else null
    LayerType.segmented -> if(layer is SegmentedLayer) SegmentedLayerView(context, mergedLayer as SegmentedLayer) else null
    LayerType.slider -> if(layer is SliderLayer) SliderLayerView(context, mergedLayer as SliderLayer) else null
    LayerType.video -> if(layer is VideoLayer) VideoLayerView(context, mergedLayer as VideoLayer) else null
    LayerType.youTube -> if(layer is YouTubeLayer) YouTubeLayerView(context, mergedLayer as YouTubeLayer) else null
    LayerType.datePicker -> if(layer is DatePickerLayer) DatePickerLayerView(context, mergedLayer as DatePickerLayer) else null
    LayerType.picker -> if(layer is PickerLayer) PickerLayerView.getLayer(context, mergedLayer as PickerLayer) else null
    LayerType.web -> if(layer is WebLayer) WebLayerView(context, mergedLayer as WebLayer) else null
    LayerType.barcode -> if(layer is BarcodeLayer) BarcodeLayerView(context, mergedLayer as BarcodeLayer) else null
    LayerType.layout -> if(layer is LayoutLayer) ContainerView(context, mergedLayer as LayoutLayer) else null
    LayerType.multiLayout -> if(layer is MultiLayoutLayer) MultiLayoutLayerView(context, mergedLayer as MultiLayoutLayer) else null
    LayerType.map -> if(layer is MapLayer) MapLayerView(context, mergedLayer as MapLayer) else null
    LayerType.level -> if(layer is LevelLayer) LevelLayerView(context, mergedLayer as LevelLayer) else null
    LayerType.ruler -> if(layer is RulerLayer) RulerLayerView(context, mergedLayer as RulerLayer) else null
    LayerType.camera -> if(layer is FormLayer) CameraLayerView(context, mergedLayer as FormLayer) else null
    LayerType.touch -> if(layer is TouchLayer) TouchLayerView(context, mergedLayer as TouchLayer) else null
    LayerType.goniometer -> if(layer is GoniometerLayer) GoniometerLayerView(context, mergedLayer as GoniometerLayer) else null
    LayerType.chat -> if(layer is ChatLayer) ChatLayerView(context, mergedLayer as ChatLayer) else null
    LayerType.smartList -> if(layer is SmartListLayer) SmartList(context, mergedLayer as SmartListLayer) else null
    LayerType.speechRecognition -> if(layer is SpeechRecognitionLayer) SpeechRecognition(context, mergedLayer as SpeechRecognitionLayer) else null
    LayerType.barcodeRenderer -> if(layer is BarcodeRendererLayer) BarcodeRendererLayerView(context, mergedLayer as BarcodeRendererLayer) else null
    // Routing views come from factories on the application, and backgroundType "image" selects the
    // image factory. A missing factory gives null, which falls back to the generic view.
    LayerType.routing -> if(layer is RoutingLayer) {
     if(layer.backgroundType == "image"){
      (context.activity.application as Mos).imageRoutingLayerViewFactory?.createLayerView(context, mergedLayer)
     }else{
      (context.activity.application as Mos).routingLayerViewFactory?.createLayerView(context, mergedLayer)
     }
    } else null
    LayerType.gradient -> if(layer is GradientLayer) GradientLayerView(context, mergedLayer as GradientLayer) else null
    LayerType.progressBar -> if(layer is ProgressBarLayer) ProgressBarLayerView(context, mergedLayer as ProgressBarLayer) else null
    // These branches cast without a class test, so a layer of these types must already be the
    // named class, or the cast throws ClassCastException.
    LayerType.pdf -> PDFLayerView(context, mergedLayer as PDFLayer)
    LayerType.calendar -> CalendarLayerView(context, mergedLayer as CalendarLayer)
    // A null factory gives null here, so the layer is shown as a plain LayerView.
    LayerType.handwritingRecognition -> (context.activity.application as Mos).handwritingLayerViewFactory?.createLayerView(context, mergedLayer)
    LayerType.autoPlayGallery -> AutoPlayGalleryLayerView(context, mergedLayer as GalleryLayer)
    LayerType.spinner -> SpinnerLayerView(context, mergedLayer)
    LayerType.stackLayout -> StackLayoutLayerView(context, mergedLayer as StackLayoutLayer)
    else -> null
   }

   // A null from any branch, including a type with no case above, falls back to a plain LayerView
   // built from the merged layer.
   val finalView = layerView ?: LayerView(context, mergedLayer)
   // The base setup is awaited before the subclass's own job, and visibility is applied only after
   // both finish, so the returned view is fully initialised.
   finalView.baseInitJob?.await()
   finalView.initJob?.await()
   finalView.setVisibility()

   // The listener is kept on the view and also registered for the language setting, so a language
   // change reruns it with the same translation id. If the application context is not Mos, only
   // the view holds it.
   if(translate && translationStore != null){
    val translationId = finalView.newTranslation()
    val listener: (suspend () -> Boolean) = { layerViewListener(finalView, translationId, mergedLayer, translationStore, activity, context) }
    finalView.setTranslationListener(listener)
    (activity.applicationContext as? Mos)?.registerSettingsListener("AF_SETTING_LANGUAGE", listener)
   }

   return finalView
  }
 }
}
