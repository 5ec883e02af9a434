/*
 * Keeps a LayerAutoPlayGalleryView in step with a LayerGalleryViewModel by recording changed model
 * values as bits in mDirtyFlags and pushing only those values into the view. setData marks the
 * whole model dirty, and each observable property of the model marks its own bit through
 * onFieldChange. executeBindings later takes and clears the bits, re-reads the matching values,
 * moves the change listeners to the current observables and calls the view's setters. Every read
 * and write of mDirtyFlags happens inside synchronized(this), so flagging and the take-and-clear
 * step cannot interleave.
 */
package de.syreren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;
import de.syreren.views.layer.views.LayerAutoPlayGalleryView;
import de.syreren.views.layer.views.LayerGalleryViewModel;

public class LayerAutoPlayGalleryBindingImpl extends LayerAutoPlayGalleryBinding {

  /**
   * There are no included layouts and no extra id-tagged views, so mapBindings fills only slot 0,
   * with the root view.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }
  @NonNull
  private final LayerAutoPlayGalleryView mboundView0;

  public LayerAutoPlayGalleryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings scans the root's tree into an array of 1 entry, and index 0 is the root view
    // that the private constructor casts.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private LayerAutoPlayGalleryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // There are 9 local fields, one per observable model property; they match cases 0 to 8 in
    // onFieldChange and the first argument of each updateRegistration call.
    super(bindingComponent, root, 9);
    this.mboundView0 = (de.syreren.views.layer.views.LayerAutoPlayGalleryView) bindings[0];
    // The layout tag on the view is cleared, and the root is then tagged with this binding so the
    // binding can be found again from the view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Schedules a first full binding so the view gets its values before any property changes.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // This assigns rather than ORs. Bit 0x400 alone is enough because every mask tested in
        // executeBindings (0x6xx, 0x700 or 0x7ff) contains it, so every value is read and applied
        // once and any older bits are subsumed.
        mDirtyFlags = 1024L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit, whether from a property change, setData or invalidateAll, means
        // executeBindings still has work to do.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only the data variable belongs to this layout; any other id returns false so the caller can
    // tell the variable was not applied.
    if (BR.data == variableId) {
      setData((de.syreren.views.layer.views.LayerGalleryViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setData(@Nullable LayerGalleryViewModel Data) {
    this.mData = Data;
    synchronized(this) {
      // Bit 0x200 is part of every property mask, so a new model causes all nine properties and
      // the state to be re-read and re-registered.
      mDirtyFlags |= 0x200L;
    }
    // Notifies observers of this binding that its bindable data property changed.
    notifyPropertyChanged(BR.data);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateRegistration, and slot n maps to dirty bit 1 << n;
    // for example, slot 5 (timerInterval) sets 0x20.
    switch (localFieldId) {
      case 0 :
        return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
      case 1 :
        return onChangeDataChildContainer((de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.ContainerView>>) object, fieldId);
      case 2 :
        return onChangeDataOnClickListener((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>>) object, fieldId);
      case 3 :
        return onChangeDataPaginationLayerView((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.PaginationLayerView>) object, fieldId);
      case 4 :
        return onChangeDataGoDelta((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration>) object, fieldId);
      case 5 :
        return onChangeDataTimerInterval((de.syreren.utils.ObservableDeltaField<java.lang.Double>) object, fieldId);
      case 6 :
        return onChangeDataGoToIndex((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration>) object, fieldId);
      case 7 :
        return onChangeDataIndexListener((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>>) object, fieldId);
      case 8 :
        return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
    }
    return false;
  }
  private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt DataIsVisible, int fieldId) {
    // Only a change reported with BR._all sets the bit. Any other field id returns false and
    // leaves the flags unchanged, and the other eight handlers follow the same rule.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataChildContainer(de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.ContainerView>> DataChildContainer, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataOnClickListener(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> DataOnClickListener, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataPaginationLayerView(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.PaginationLayerView> DataPaginationLayerView, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataGoDelta(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration> DataGoDelta, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataTimerInterval(de.syreren.utils.ObservableDeltaField<java.lang.Double> DataTimerInterval, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataGoToIndex(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration> DataGoToIndex, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataIndexListener(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> DataIndexListener, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }
  /**
   * Slot 8 sets 0x100, which only the 0x700 and 0x7ff masks test, so an alpha change on its own
   * re-reads and applies alpha and nothing else.
   */
  private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The bits are taken and cleared under the lock, so any bit flagged after this point stays
      // set in mDirtyFlags for a later pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.util.List<de.syreren.views.layer.ContainerView> dataChildContainerGet = null;
    kotlin.jvm.functions.Function0<kotlin.Unit> dataOnClickListenerGet = null;
    de.syreren.views.layer.PaginationLayerView dataPaginationLayerViewGet = null;
    de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration dataGoDeltaGet = null;
    java.lang.Double dataTimerIntervalGet = null;
    // These defaults apply when the model or an observable is null: references stay null, alpha is
    // 0f and visibility is 0.
    float dataAlphaGet = 0f;
    de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration dataGoToIndexGet = null;
    kotlin.jvm.functions.Function0<kotlin.Unit> dataIndexListenerGet = null;
    int dataIsVisibleInt_getInt = 0;
    de.syreren.views.layer.views.LayerGalleryViewModel.GalleryState mDataGetState = null;
    // The field is copied once into a local so the whole pass works on one model even if setData
    // replaces it meanwhile.
    de.syreren.views.layer.views.LayerGalleryViewModel mData = this.mData;

    // 0x7ff covers bits 0 to 10, so any dirty bit starts the read phase.
    if ((dirtyFlags & 0x7ffL) != 0) {


      // State has no dirty bit of its own and is read only when the model is replaced or
      // everything is invalidated, so a change inside state alone does not refresh the view.
      if ((dirtyFlags & 0x600L) != 0) {
        if (mData != null) {
          // read Data.state
          mDataGetState = mData.getState();
        }
      }
      if ((dirtyFlags & 0x601L) != 0) {
        de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
        if (mData != null) {
          // read Data.isVisible()
          dataIsVisible = mData.isVisible();
        }
        // Moves slot 0's listener to the current observable, or drops it when that is null, so
        // later isVisible changes reach onFieldChange as slot 0; every later block does the same
        // for its own slot.
        updateRegistration(0, dataIsVisible);
        if (dataIsVisible != null) {
          // Example: with dirtyFlags 0x1, only this read block and the setVisibility call run,
          // since 0x1 & 0x601 is non-zero while every other property mask misses.
          dataIsVisibleInt_getInt = dataIsVisible.get();
        }
      }
      if ((dirtyFlags & 0x602L) != 0) {
        de.syreren.utils.ObservableDeltaField<java.util.List<de.syreren.views.layer.ContainerView>> dataChildContainer = null;
        if (mData != null) {
          // read Data.childContainer()
          dataChildContainer = mData.getChildContainer();
        }
        updateRegistration(1, dataChildContainer);
        if (dataChildContainer != null) {
          dataChildContainerGet = dataChildContainer.get();
        }
      }
      if ((dirtyFlags & 0x604L) != 0) {
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> dataOnClickListener = null;
        if (mData != null) {
          // read Data.onClickListener()
          dataOnClickListener = mData.getOnClickListener();
        }
        updateRegistration(2, dataOnClickListener);
        if (dataOnClickListener != null) {
          dataOnClickListenerGet = dataOnClickListener.get();
        }
      }
      if ((dirtyFlags & 0x608L) != 0) {
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.PaginationLayerView> dataPaginationLayerView = null;
        if (mData != null) {
          // read Data.paginationLayerView()
          dataPaginationLayerView = mData.getPaginationLayerView();
        }
        updateRegistration(3, dataPaginationLayerView);
        if (dataPaginationLayerView != null) {
          dataPaginationLayerViewGet = dataPaginationLayerView.get();
        }
      }
      if ((dirtyFlags & 0x610L) != 0) {
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration> dataGoDelta = null;
        if (mData != null) {
          // read Data.goDelta()
          dataGoDelta = mData.getGoDelta();
        }
        updateRegistration(4, dataGoDelta);
        if (dataGoDelta != null) {
          dataGoDeltaGet = dataGoDelta.get();
        }
      }
      if ((dirtyFlags & 0x620L) != 0) {
        de.syreren.utils.ObservableDeltaField<java.lang.Double> dataTimerInterval = null;
        if (mData != null) {
          // read Data.timerInterval()
          dataTimerInterval = mData.getTimerInterval();
        }
        updateRegistration(5, dataTimerInterval);
        if (dataTimerInterval != null) {
          dataTimerIntervalGet = dataTimerInterval.get();
        }
      }
      if ((dirtyFlags & 0x640L) != 0) {
        de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.LayerGalleryViewModel.IndexIteration> dataGoToIndex = null;
        if (mData != null) {
          // read Data.goToIndex()
          dataGoToIndex = mData.getGoToIndex();
        }
        updateRegistration(6, dataGoToIndex);
        if (dataGoToIndex != null) {
          dataGoToIndexGet = dataGoToIndex.get();
        }
      }
      if ((dirtyFlags & 0x680L) != 0) {
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> dataIndexListener = null;
        if (mData != null) {
          // read Data.indexListener()
          dataIndexListener = mData.getIndexListener();
        }
        updateRegistration(7, dataIndexListener);
        if (dataIndexListener != null) {
          dataIndexListenerGet = dataIndexListener.get();
        }
      }
      if ((dirtyFlags & 0x700L) != 0) {
        de.syreren.utils.ObservableDeltaFloat dataAlpha = null;
        if (mData != null) {
          // read Data.alpha()
          dataAlpha = mData.getAlpha();
        }
        updateRegistration(8, dataAlpha);
        if (dataAlpha != null) {
          dataAlphaGet = dataAlpha.get();
        }
      }
    }
    // In the apply phase each setter runs under the same mask as its read, so a value is pushed
    // only when it was read in this pass; with a null model, the null or zero defaults are pushed.
    if ((dirtyFlags & 0x600L) != 0) {

      this.mboundView0.setState(mDataGetState);
    }
    if ((dirtyFlags & 0x620L) != 0) {

      this.mboundView0.setTimerInterval(dataTimerIntervalGet);
    }
    if ((dirtyFlags & 0x602L) != 0) {

      this.mboundView0.setChildContainer(dataChildContainerGet);
    }
    if ((dirtyFlags & 0x608L) != 0) {

      this.mboundView0.setPaginationLayerView(dataPaginationLayerViewGet);
    }
    if ((dirtyFlags & 0x610L) != 0) {

      this.mboundView0.setGoDelta(dataGoDeltaGet);
    }
    if ((dirtyFlags & 0x640L) != 0) {

      this.mboundView0.setGoToIndex(dataGoToIndexGet);
    }
    if ((dirtyFlags & 0x680L) != 0) {

      this.mboundView0.setIndexListener(dataIndexListenerGet);
    }
    if ((dirtyFlags & 0x604L) != 0) {

      this.mboundView0.setOnClickListener(dataOnClickListenerGet);
    }
    if ((dirtyFlags & 0x601L) != 0) {

      // The int from the model goes straight to setVisibility, so it must be one of View's
      // visibility constants.
      this.mboundView0.setVisibility(dataIsVisibleInt_getInt);
    }
    if ((dirtyFlags & 0x700L) != 0) {

      // Alpha is applied only when the reported SDK level is at least 11; below that the value is
      // read but not set.
      if (getBuildSdkInt() >= 11) {
        this.mboundView0.setAlpha(dataAlphaGet);
      }
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): data.isVisible
      flag 1 (0x2L): data.childContainer
      flag 2 (0x4L): data.onClickListener
      flag 3 (0x8L): data.paginationLayerView
      flag 4 (0x10L): data.goDelta
      flag 5 (0x20L): data.timerInterval
      flag 6 (0x40L): data.goToIndex
      flag 7 (0x80L): data.indexListener
      flag 8 (0x100L): data.alpha
      flag 9 (0x200L): data
      flag 10 (0x400L): null
    flag mapping end*/
}
