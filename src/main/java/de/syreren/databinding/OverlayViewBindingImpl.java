/*
 * Keeps an OverlayView in step with an OverlayViewModel's visibility, focus, border configuration,
 * touch feedback, actions flag, background color, shadow elevation and click callback. Each of
 * these eight observables has a listener slot 0–7 and a dirty bit with the same number; bit 8
 * marks a replaced model and bit 9 a full refresh. setData and the listener callbacks only set
 * bits under the object's lock. executeBindings takes and clears the bits, re-reads the affected
 * properties, moves their listeners and calls the view's setters.
 */
package de.syreren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;
import de.syreren.enums.TouchFeedback;
import de.syreren.utils.ObservableDeltaBoolean;
import de.syreren.utils.ObservableDeltaField;
import de.syreren.utils.ObservableDeltaFloat;
import de.syreren.utils.ObservableDeltaInt;
import de.syreren.views.layer.views.OverlayViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class OverlayViewBindingImpl extends OverlayViewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;
  // views
  @NonNull
  private final de.syreren.views.layer.views.OverlayView mboundView0;

  public OverlayViewBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The count is 1 because the root OverlayView is the only view this binding keeps.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private OverlayViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
    // 8 is the number of listener slots, matching localFieldId 0–7 and the updateRegistration
    // indices.
    super(bindingComponent, root, 8
        );
    this.mboundView0 = (de.syreren.views.layer.views.OverlayView) bindings[0];
    // Clears the root view's tag before setRootTag records this binding on the root.
    this.mboundView0.setTag(null);

    setRootTag(root);
    // Sets bit 9 so the first executeBindings writes all eight properties to the view.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // This overwrites the flags rather than ORing into them. 0x200 alone matches every mask in
      // executeBindings.
      mDirtyFlags = 0x200L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit counts as pending, including bits set by field changes that have not been
      // applied yet.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only BR.data is accepted. Other ids return false and change nothing, and a value of the
    // wrong type fails the cast.
    if (BR.data == variableId) {
      setData((de.syreren.views.layer.views.OverlayViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setData(@Nullable de.syreren.views.layer.views.OverlayViewModel Data) {
    this.mData = Data;
    synchronized(this) {
      // Bit 8 is in every property mask (0x3xx), so the next pass re-reads all properties from the
      // new model and moves each listener to the new model's observables.
      mDirtyFlags |= 0x100L;
    }
    // Reports the change to the binding's own data property, then schedules executeBindings.
    notifyPropertyChanged(BR.data);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot that executeBindings passed to updateRegistration. An unknown slot
    // returns false.
    switch (localFieldId) {
      case 0 :
        return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
      case 1 :
        return onChangeDataFocus((de.syreren.utils.ObservableDeltaInt) object, fieldId);
      case 2 :
        return onChangeDataBorderConfig((de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.OverlayViewModel.BorderConfig>) object, fieldId);
      case 3 :
        return onChangeDataFeedback((de.syreren.utils.ObservableDeltaField<de.syreren.enums.TouchFeedback>) object, fieldId);
      case 4 :
        return onChangeDataHasActions((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
      case 5 :
        return onChangeDataBestBackgroundColor((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
      case 6 :
        return onChangeDataShadowElevation((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
      case 7 :
        return onChangeDataClickCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
    // Only a whole-object change (BR._all) marks bit 0 dirty and returns true. Any other field id
    // leaves the flags unchanged, and the handlers below follow the same rule with bits 1–7.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataFocus(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataBorderConfig(de.syreren.utils.ObservableDeltaField<de.syreren.views.layer.views.OverlayViewModel.BorderConfig> Data, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataFeedback(de.syreren.utils.ObservableDeltaField<de.syreren.enums.TouchFeedback> Data, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataHasActions(de.syreren.utils.ObservableDeltaBoolean Data, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataBestBackgroundColor(de.syreren.utils.ObservableDeltaField<java.lang.Integer> Data, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataShadowElevation(de.syreren.utils.ObservableDeltaFloat Data, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataClickCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function0<kotlin.Unit>> Data, int fieldId) {
    // Bit 0x80 is tested only by the mask 0x380, which controls setClickCallback.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are taken and zeroed together under the lock, so a change during this pass
      // leaves fresh bits for the next one.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Read once so that all properties in this pass come from one model.
    de.syreren.views.layer.views.OverlayViewModel data = mData;
    boolean hasActions = false;
    int focus = 0;
    int visibility = 0;
    OverlayViewModel.BorderConfig borderConfig = null;
    // The color is boxed, so a missing model or observable passes null to setBestBg rather than 0.
    Integer bestBackgroundColor = null;
    float shadowElevation = 0;
    TouchFeedback feedback = null;
    Function0<Unit> clickCallback = null;

    if ((dirtyFlags & 0x3ffL) != 0) {
      // Example: a focus change marks 0x2. 0x2 & 0x301 is 0, so this block is skipped, while 0x2 &
      // 0x302 is nonzero, so only focus is re-read and written.
      if ((dirtyFlags & 0x301L) != 0) {
        ObservableDeltaInt dataIsVisible = null;
        if (data != null) {
          dataIsVisible = data.isVisible();
        }
        // Moves the slot 0 listener to the current observable, or only drops the old listener when
        // it is null.
        updateRegistration(0, dataIsVisible);
        if (dataIsVisible != null) {
          visibility = dataIsVisible.get();
        }
      }
      if ((dirtyFlags & 0x302L) != 0) {
        ObservableDeltaInt dataFocus = null;
        if (data != null) {
          dataFocus = data.getFocus();
        }
        updateRegistration(1, dataFocus);
        if (dataFocus != null) {
          focus = dataFocus.get();
        }
      }
      if ((dirtyFlags & 0x304L) != 0) {
        ObservableDeltaField<OverlayViewModel.BorderConfig> dataBorderConfig = null;
        if (data != null) {
          dataBorderConfig = data.getBorderConfig();
        }
        updateRegistration(2, dataBorderConfig);
        if (dataBorderConfig != null) {
          borderConfig = dataBorderConfig.get();
        }
      }
      // The reads do not run in slot order, but each one uses its own slot and mask; shadow
      // elevation uses slot 6 and 0x340.
      if ((dirtyFlags & 0x340L) != 0) {
        ObservableDeltaFloat dataShadowElevation = null;
        if (data != null) {
          dataShadowElevation = data.getShadowElevation();
        }
        updateRegistration(6, dataShadowElevation);
        if (dataShadowElevation != null) {
          shadowElevation = dataShadowElevation.get();
        }
      }
      if ((dirtyFlags & 0x310L) != 0) {
        ObservableDeltaBoolean dataHasActions = null;
        if (data != null) {
          dataHasActions = data.getHasActions();
        }
        updateRegistration(4, dataHasActions);
        if (dataHasActions != null) {
          hasActions = dataHasActions.get();
        }
      }
      if ((dirtyFlags & 0x320L) != 0) {
        ObservableDeltaField<Integer> dataBestBackgroundColor = null;
        if (data != null) {
          dataBestBackgroundColor = data.getBestBackgroundColor();
        }
        updateRegistration(5, dataBestBackgroundColor);
        if (dataBestBackgroundColor != null) {
          bestBackgroundColor = dataBestBackgroundColor.get();
        }
      }
      if ((dirtyFlags & 0x380L) != 0) {
        ObservableDeltaField<Function0<Unit>> dataClickCallback = null;
        if (data != null) {
          dataClickCallback = data.getClickCallback();
        }
        updateRegistration(7, dataClickCallback);
        if (dataClickCallback != null) {
          clickCallback = dataClickCallback.get();
        }
      }
      if ((dirtyFlags & 0x308L) != 0) {
        ObservableDeltaField<TouchFeedback> dataFeedback = null;
        if (data != null) {
          dataFeedback = data.getFeedback();
        }
        updateRegistration(3, dataFeedback);
        if (dataFeedback != null) {
          feedback = dataFeedback.get();
        }
      }
    }
    // Each setter tests the same mask as its read, so only recomputed values are written. Setters
    // run in a fixed order, with visibility first.
    if ((dirtyFlags & 0x301L) != 0) {

      this.mboundView0.setVisibility(visibility);
    }
    if ((dirtyFlags & 0x302L) != 0) {

      this.mboundView0.setFocus(focus);
    }
    if ((dirtyFlags & 0x304L) != 0) {

      this.mboundView0.setBorderConfig(borderConfig);
    }
    if ((dirtyFlags & 0x340L) != 0) {

      this.mboundView0.setShadowElevation(shadowElevation);
    }
    if ((dirtyFlags & 0x310L) != 0) {

      this.mboundView0.setHasActions(hasActions);
    }
    if ((dirtyFlags & 0x380L) != 0) {

      this.mboundView0.setClickCallback(clickCallback);
    }
    if ((dirtyFlags & 0x308L) != 0) {

      this.mboundView0.setFeedback(feedback);
    }
    if ((dirtyFlags & 0x320L) != 0) {

      // setBestBg can receive null when the model or its color observable is absent.
      this.mboundView0.setBestBg(bestBackgroundColor);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): data.isVisible
      flag 1 (0x2L): data.focus
      flag 2 (0x4L): data.borderConfig
      flag 3 (0x8L): data.feedback
      flag 4 (0x10L): data.hasActions
      flag 5 (0x20L): data.bestBackgroundColor
      flag 6 (0x40L): data.shadowElevation
      flag 7 (0x80L): data.clickCallback
      flag 8 (0x100L): data
      flag 9 (0x200L): invalidate all
    flag mapping end*/
}
