/*
 * Maps layout resource IDs and view tags to the binding classes for 37 layer and overlay layouts,
 * and maps the binding-variable ids 0 to 2 to their names. A resource ID is first turned into a
 * small local number through INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then switches on that number
 * and, if the root view's tag matches the expected string, builds the matching binding around the
 * view. getLayoutId works the other way, from the tag string back to the resource ID through
 * InnerLayoutIdLookup, so both tables must list the same layouts with the same tag strings. All
 * tables are static, filled once in static initializers and only read afterwards.
 */
package de.syreren;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.syreren.databinding.LayerAutoPlayGalleryBindingImpl;
import de.syreren.databinding.LayerBarcodeBindingImpl;
import de.syreren.databinding.LayerCalendarPageBindingImpl;
import de.syreren.databinding.LayerCalendarViewBindingImpl;
import de.syreren.databinding.LayerChatBindingImpl;
import de.syreren.databinding.LayerColorBindingImpl;
import de.syreren.databinding.LayerContainerBindingImpl;
import de.syreren.databinding.LayerContainerHorizontalBindingImpl;
import de.syreren.databinding.LayerContainerHorizontalWithBarBindingImpl;
import de.syreren.databinding.LayerContainerSwipeBindingImpl;
import de.syreren.databinding.LayerContainerVerticalBindingImpl;
import de.syreren.databinding.LayerContainerVerticalWithBarBindingImpl;
import de.syreren.databinding.LayerContainerZoomBindingImpl;
import de.syreren.databinding.LayerFilterBindingImpl;
import de.syreren.databinding.LayerGalleryBindingImpl;
import de.syreren.databinding.LayerGoniometerBindingImpl;
import de.syreren.databinding.LayerGradientBindingImpl;
import de.syreren.databinding.LayerGridBindingImpl;
import de.syreren.databinding.LayerGridWithBarBindingImpl;
import de.syreren.databinding.LayerImageBindingImpl;
import de.syreren.databinding.LayerLevelBindingImpl;
import de.syreren.databinding.LayerMapBindingImpl;
import de.syreren.databinding.LayerPaginationBindingImpl;
import de.syreren.databinding.LayerPdfBindingImpl;
import de.syreren.databinding.LayerProgressBarBindingImpl;
import de.syreren.databinding.LayerSegmentedBindingImpl;
import de.syreren.databinding.LayerSelectboxBindingImpl;
import de.syreren.databinding.LayerSliderBindingImpl;
import de.syreren.databinding.LayerSmartListBindingImpl;
import de.syreren.databinding.LayerSpinnerBindingImpl;
import de.syreren.databinding.LayerStackLayoutBindingImpl;
import de.syreren.databinding.LayerTextBindingImpl;
import de.syreren.databinding.LayerTextBoxBindingImpl;
import de.syreren.databinding.LayerVideoBindingImpl;
import de.syreren.databinding.LayerWebBindingImpl;
import de.syreren.databinding.LayerYoutubeBindingImpl;
import de.syreren.databinding.OverlayViewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each layout is known under three keys that must agree: its R.layout resource ID, a local
 * constant below, and the tag string "layout/<name>_0". Adding a layout needs a new constant, a
 * put in the static block, a switch case in getDataBinder and an entry in InnerLayoutIdLookup.
 * Without the lookup entry or the switch case, getDataBinder returns null for that layout. Without
 * the tag entry, getLayoutId returns 0 for it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1, not 0, because SparseIntArray.get returns 0 for an absent key and
   * getDataBinder treats 0 as "not one of these layouts". They follow the layout names
   * alphabetically and must stay distinct and positive.
   */
  private static final int LAYOUT_LAYERAUTOPLAYGALLERY = 1;

  private static final int LAYOUT_LAYERBARCODE = 2;

  private static final int LAYOUT_LAYERCALENDARPAGE = 3;

  private static final int LAYOUT_LAYERCALENDARVIEW = 4;

  private static final int LAYOUT_LAYERCHAT = 5;

  private static final int LAYOUT_LAYERCOLOR = 6;

  private static final int LAYOUT_LAYERCONTAINER = 7;

  private static final int LAYOUT_LAYERCONTAINERHORIZONTAL = 8;

  private static final int LAYOUT_LAYERCONTAINERHORIZONTALWITHBAR = 9;

  private static final int LAYOUT_LAYERCONTAINERSWIPE = 10;

  private static final int LAYOUT_LAYERCONTAINERVERTICAL = 11;

  private static final int LAYOUT_LAYERCONTAINERVERTICALWITHBAR = 12;

  private static final int LAYOUT_LAYERCONTAINERZOOM = 13;

  private static final int LAYOUT_LAYERFILTER = 14;

  private static final int LAYOUT_LAYERGALLERY = 15;

  private static final int LAYOUT_LAYERGONIOMETER = 16;

  private static final int LAYOUT_LAYERGRADIENT = 17;

  private static final int LAYOUT_LAYERGRID = 18;

  private static final int LAYOUT_LAYERGRIDWITHBAR = 19;

  private static final int LAYOUT_LAYERIMAGE = 20;

  private static final int LAYOUT_LAYERLEVEL = 21;

  private static final int LAYOUT_LAYERMAP = 22;

  private static final int LAYOUT_LAYERPAGINATION = 23;

  private static final int LAYOUT_LAYERPDF = 24;

  private static final int LAYOUT_LAYERPROGRESSBAR = 25;

  private static final int LAYOUT_LAYERSEGMENTED = 26;

  private static final int LAYOUT_LAYERSELECTBOX = 27;

  private static final int LAYOUT_LAYERSLIDER = 28;

  private static final int LAYOUT_LAYERSMARTLIST = 29;

  private static final int LAYOUT_LAYERSPINNER = 30;

  private static final int LAYOUT_LAYERSTACKLAYOUT = 31;

  private static final int LAYOUT_LAYERTEXT = 32;

  private static final int LAYOUT_LAYERTEXTBOX = 33;

  private static final int LAYOUT_LAYERVIDEO = 34;

  private static final int LAYOUT_LAYERWEB = 35;

  private static final int LAYOUT_LAYERYOUTUBE = 36;

  /**
   * The highest local number, 37, equals the count of layouts and the initial capacity given to
   * both layout lookup tables.
   */
  private static final int LAYOUT_OVERLAYVIEW = 37;

  /**
   * Keyed by resource ID rather than indexed by it, since R.layout values are large, scattered
   * ints. SparseIntArray keeps its keys sorted and finds them by binary search, and the capacity
   * of 37 holds every entry without growing.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(37);

  static {
    // Filled when the class is initialized, so the table is complete before any getDataBinder call
    // can read it. Each put pairs one resource ID with its local number. A repeated resource ID
    // would overwrite the earlier pair and leave one local number unreachable.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_auto_play_gallery, LAYOUT_LAYERAUTOPLAYGALLERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_barcode, LAYOUT_LAYERBARCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_calendar_page, LAYOUT_LAYERCALENDARPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_calendar_view, LAYOUT_LAYERCALENDARVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_chat, LAYOUT_LAYERCHAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_color, LAYOUT_LAYERCOLOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_container, LAYOUT_LAYERCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_container_horizontal, LAYOUT_LAYERCONTAINERHORIZONTAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_container_horizontal_with_bar, LAYOUT_LAYERCONTAINERHORIZONTALWITHBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_container_swipe, LAYOUT_LAYERCONTAINERSWIPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_container_vertical, LAYOUT_LAYERCONTAINERVERTICAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_container_vertical_with_bar, LAYOUT_LAYERCONTAINERVERTICALWITHBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_container_zoom, LAYOUT_LAYERCONTAINERZOOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_filter, LAYOUT_LAYERFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_gallery, LAYOUT_LAYERGALLERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_goniometer, LAYOUT_LAYERGONIOMETER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_gradient, LAYOUT_LAYERGRADIENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_grid, LAYOUT_LAYERGRID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_grid_with_bar, LAYOUT_LAYERGRIDWITHBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_image, LAYOUT_LAYERIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_level, LAYOUT_LAYERLEVEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_map, LAYOUT_LAYERMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_pagination, LAYOUT_LAYERPAGINATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_pdf, LAYOUT_LAYERPDF);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_progress_bar, LAYOUT_LAYERPROGRESSBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_segmented, LAYOUT_LAYERSEGMENTED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_selectbox, LAYOUT_LAYERSELECTBOX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_slider, LAYOUT_LAYERSLIDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_smart_list, LAYOUT_LAYERSMARTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_spinner, LAYOUT_LAYERSPINNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_stack_layout, LAYOUT_LAYERSTACKLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_text, LAYOUT_LAYERTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_text_box, LAYOUT_LAYERTEXTBOX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_video, LAYOUT_LAYERVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_web, LAYOUT_LAYERWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layer_youtube, LAYOUT_LAYERYOUTUBE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.overlay_view, LAYOUT_OVERLAYVIEW);
  }

  /**
   * Builds the binding for a layout whose root is a single view. The resource ID is translated to
   * a local number, and an unknown ID gives 0 and falls through to return null without touching
   * the view. For a known ID, the view's tag must be present and must equal that layout's exact
   * tag string, otherwise an exception is thrown instead of returning null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: layoutId = R.layout.layer_text looks up to 32 (LAYOUT_LAYERTEXT), while an ID
    // absent from the table yields 0 and skips the whole block.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read and checked before the switch, so a known layout whose view carries no tag
      // fails here with RuntimeException, never with the per-layout IllegalArgumentException
      // below.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Every case calls equals on the string constant, so a tag that is not a String, such as
        // an Integer, just fails the match and reaches the throw. The "_0" string must match the
        // key used for this layout in InnerLayoutIdLookup.
        case  LAYOUT_LAYERAUTOPLAYGALLERY: {
          if("layout/layer_auto_play_gallery_0".equals(tag)) {
            return new LayerAutoPlayGalleryBindingImpl(component, view);
          }
          // The message includes the received tag, so the mismatched value shows up in the
          // failure. With layer_auto_play_gallery and tag "layout/layer_gallery_0", this throw is
          // reached rather than a LayerGalleryBindingImpl being built.
          throw new IllegalArgumentException("The tag for layer_auto_play_gallery is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERBARCODE: {
          if("layout/layer_barcode_0".equals(tag)) {
            return new LayerBarcodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_barcode is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERCALENDARPAGE: {
          if("layout/layer_calendar_page_0".equals(tag)) {
            return new LayerCalendarPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_calendar_page is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERCALENDARVIEW: {
          if("layout/layer_calendar_view_0".equals(tag)) {
            return new LayerCalendarViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_calendar_view is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERCHAT: {
          if("layout/layer_chat_0".equals(tag)) {
            return new LayerChatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_chat is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERCOLOR: {
          if("layout/layer_color_0".equals(tag)) {
            return new LayerColorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_color is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERCONTAINER: {
          if("layout/layer_container_0".equals(tag)) {
            return new LayerContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_container is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERCONTAINERHORIZONTAL: {
          if("layout/layer_container_horizontal_0".equals(tag)) {
            return new LayerContainerHorizontalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_container_horizontal is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERCONTAINERHORIZONTALWITHBAR: {
          if("layout/layer_container_horizontal_with_bar_0".equals(tag)) {
            return new LayerContainerHorizontalWithBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_container_horizontal_with_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERCONTAINERSWIPE: {
          if("layout/layer_container_swipe_0".equals(tag)) {
            return new LayerContainerSwipeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_container_swipe is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERCONTAINERVERTICAL: {
          if("layout/layer_container_vertical_0".equals(tag)) {
            return new LayerContainerVerticalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_container_vertical is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERCONTAINERVERTICALWITHBAR: {
          if("layout/layer_container_vertical_with_bar_0".equals(tag)) {
            return new LayerContainerVerticalWithBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_container_vertical_with_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERCONTAINERZOOM: {
          if("layout/layer_container_zoom_0".equals(tag)) {
            return new LayerContainerZoomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_container_zoom is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERFILTER: {
          if("layout/layer_filter_0".equals(tag)) {
            return new LayerFilterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERGALLERY: {
          if("layout/layer_gallery_0".equals(tag)) {
            return new LayerGalleryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_gallery is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERGONIOMETER: {
          if("layout/layer_goniometer_0".equals(tag)) {
            return new LayerGoniometerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_goniometer is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERGRADIENT: {
          if("layout/layer_gradient_0".equals(tag)) {
            return new LayerGradientBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_gradient is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERGRID: {
          if("layout/layer_grid_0".equals(tag)) {
            return new LayerGridBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_grid is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERGRIDWITHBAR: {
          if("layout/layer_grid_with_bar_0".equals(tag)) {
            return new LayerGridWithBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_grid_with_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERIMAGE: {
          if("layout/layer_image_0".equals(tag)) {
            return new LayerImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_image is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERLEVEL: {
          if("layout/layer_level_0".equals(tag)) {
            return new LayerLevelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_level is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERMAP: {
          if("layout/layer_map_0".equals(tag)) {
            return new LayerMapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_map is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERPAGINATION: {
          if("layout/layer_pagination_0".equals(tag)) {
            return new LayerPaginationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_pagination is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERPDF: {
          if("layout/layer_pdf_0".equals(tag)) {
            return new LayerPdfBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_pdf is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERPROGRESSBAR: {
          if("layout/layer_progress_bar_0".equals(tag)) {
            return new LayerProgressBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_progress_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERSEGMENTED: {
          if("layout/layer_segmented_0".equals(tag)) {
            return new LayerSegmentedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_segmented is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERSELECTBOX: {
          if("layout/layer_selectbox_0".equals(tag)) {
            return new LayerSelectboxBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_selectbox is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERSLIDER: {
          if("layout/layer_slider_0".equals(tag)) {
            return new LayerSliderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_slider is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERSMARTLIST: {
          if("layout/layer_smart_list_0".equals(tag)) {
            return new LayerSmartListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_smart_list is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERSPINNER: {
          if("layout/layer_spinner_0".equals(tag)) {
            return new LayerSpinnerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_spinner is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERSTACKLAYOUT: {
          if("layout/layer_stack_layout_0".equals(tag)) {
            return new LayerStackLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_stack_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERTEXT: {
          if("layout/layer_text_0".equals(tag)) {
            return new LayerTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_text is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERTEXTBOX: {
          if("layout/layer_text_box_0".equals(tag)) {
            return new LayerTextBoxBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_text_box is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERVIDEO: {
          if("layout/layer_video_0".equals(tag)) {
            return new LayerVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_video is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERWEB: {
          if("layout/layer_web_0".equals(tag)) {
            return new LayerWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_web is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYERYOUTUBE: {
          if("layout/layer_youtube_0".equals(tag)) {
            return new LayerYoutubeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layer_youtube is invalid. Received: " + tag);
        }
        // This is the only layout without the "layer_" prefix, and it follows the same rule: tag
        // "layout/overlay_view_0" for R.layout.overlay_view.
        case  LAYOUT_OVERLAYVIEW: {
          if("layout/overlay_view_0".equals(tag)) {
            return new OverlayViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for overlay_view is invalid. Received: " + tag);
        }
      }
    }
    // Reached when the resource ID is not in INTERNAL_LAYOUT_ID_LOOKUP, or when it maps to a local
    // number that no case handles. In both situations the caller gets null rather than an
    // exception.
    return null;
  }

  /**
   * Variant for layouts whose inflated content is several root views. Null or empty input returns
   * null at once, before views[0] is read, so the index cannot go out of bounds.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked. The switch that follows has no cases, so for every
      // layout in this table the outcome is either the RuntimeException for a missing tag or null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: a tag such as "layout/layer_chat_0" gives
   * R.layout.layer_chat. A null or unknown tag gives 0, the same "absent" value that
   * INTERNAL_LAYOUT_ID_LOOKUP uses, and 0 is not a valid resource ID.
   */
  @Override
  public int getLayoutId(String tag) {
    if(tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing a null Integer would throw NullPointerException, so a miss is turned into 0 before
    // the int is returned.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding-variable id into its name through InnerBrLookup. Ids 0, 1 and 2 give "_all",
   * "data" and "filter". Any other id gives null, because SparseArray.get returns null for an
   * absent key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists the other mappers this one depends on: a single instance of the base adapters mapper. A
   * new list and a new mapper are created on each call, so a caller can keep or change the list
   * without affecting later calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Held in a nested class, so its table is built on the first access to sKeys, which is the first
   * convertBrIdToString call, not when the outer class loads. The JVM runs the static block once,
   * before any read.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      // Keys run densely from 0, so the capacity of 3 holds them without growth. A duplicate key
      // would replace the earlier name.
      sKeys.put(0, "_all");
      sKeys.put(1, "data");
      sKeys.put(2, "filter");
    }
  }

  /**
   * Also initialized lazily, on the first getLayoutId call. HashMap rounds the capacity of 37 up
   * to 64 buckets, whose resize threshold at the default load factor of 0.75 is 48, so all 37
   * entries fit without a rehash.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(37);

    static {
      // Keys must be exactly the strings compared in getDataBinder. A typo on either side breaks
      // the pairing: getLayoutId returns 0 for a tag that getDataBinder accepts, or resolves a tag
      // that getDataBinder rejects.
      sKeys.put("layout/layer_auto_play_gallery_0", R.layout.layer_auto_play_gallery);
      sKeys.put("layout/layer_barcode_0", R.layout.layer_barcode);
      sKeys.put("layout/layer_calendar_page_0", R.layout.layer_calendar_page);
      sKeys.put("layout/layer_calendar_view_0", R.layout.layer_calendar_view);
      sKeys.put("layout/layer_chat_0", R.layout.layer_chat);
      sKeys.put("layout/layer_color_0", R.layout.layer_color);
      sKeys.put("layout/layer_container_0", R.layout.layer_container);
      sKeys.put("layout/layer_container_horizontal_0", R.layout.layer_container_horizontal);
      sKeys.put("layout/layer_container_horizontal_with_bar_0", R.layout.layer_container_horizontal_with_bar);
      sKeys.put("layout/layer_container_swipe_0", R.layout.layer_container_swipe);
      sKeys.put("layout/layer_container_vertical_0", R.layout.layer_container_vertical);
      sKeys.put("layout/layer_container_vertical_with_bar_0", R.layout.layer_container_vertical_with_bar);
      sKeys.put("layout/layer_container_zoom_0", R.layout.layer_container_zoom);
      sKeys.put("layout/layer_filter_0", R.layout.layer_filter);
      sKeys.put("layout/layer_gallery_0", R.layout.layer_gallery);
      sKeys.put("layout/layer_goniometer_0", R.layout.layer_goniometer);
      sKeys.put("layout/layer_gradient_0", R.layout.layer_gradient);
      sKeys.put("layout/layer_grid_0", R.layout.layer_grid);
      sKeys.put("layout/layer_grid_with_bar_0", R.layout.layer_grid_with_bar);
      sKeys.put("layout/layer_image_0", R.layout.layer_image);
      sKeys.put("layout/layer_level_0", R.layout.layer_level);
      sKeys.put("layout/layer_map_0", R.layout.layer_map);
      sKeys.put("layout/layer_pagination_0", R.layout.layer_pagination);
      sKeys.put("layout/layer_pdf_0", R.layout.layer_pdf);
      sKeys.put("layout/layer_progress_bar_0", R.layout.layer_progress_bar);
      sKeys.put("layout/layer_segmented_0", R.layout.layer_segmented);
      sKeys.put("layout/layer_selectbox_0", R.layout.layer_selectbox);
      sKeys.put("layout/layer_slider_0", R.layout.layer_slider);
      sKeys.put("layout/layer_smart_list_0", R.layout.layer_smart_list);
      sKeys.put("layout/layer_spinner_0", R.layout.layer_spinner);
      sKeys.put("layout/layer_stack_layout_0", R.layout.layer_stack_layout);
      sKeys.put("layout/layer_text_0", R.layout.layer_text);
      sKeys.put("layout/layer_text_box_0", R.layout.layer_text_box);
      sKeys.put("layout/layer_video_0", R.layout.layer_video);
      sKeys.put("layout/layer_web_0", R.layout.layer_web);
      sKeys.put("layout/layer_youtube_0", R.layout.layer_youtube);
      // This is the last of 37 entries, one per local number in INTERNAL_LAYOUT_ID_LOOKUP, which
      // keeps the two tables the same size.
      sKeys.put("layout/overlay_view_0", R.layout.overlay_view);
    }
  }
}
