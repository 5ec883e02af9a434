/*
 * Keeps a LayerYouTubeView in step with a LayerYouTubeViewModel. Each of the model's eight
 * observable properties has a listener slot 0–7 and a dirty bit with the same number. Bit 8 means
 * the model itself was replaced, and bit 9 means everything is stale. setData and the listener
 * callbacks only set bits under the object's lock. executeBindings then takes and clears the bits,
 * re-reads the affected properties, moves their listeners and pushes the values to the view's
 * setters, with mDirtyFlags as the state shared between these paths.
 */
package de.syreren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;
import de.syreren.R;
import de.syreren.layers.enums.ReplayMode;
import de.syreren.utils.ObservableDeltaBoolean;
import de.syreren.utils.ObservableDeltaField;
import de.syreren.utils.ObservableDeltaFloat;
import de.syreren.utils.ObservableDeltaInt;
import de.syreren.views.layer.views.LayerYouTubeViewModel;

public class LayerYoutubeBindingImpl extends LayerYoutubeBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps the view with id video to index 1 of the bindings array, so the constructor can read the
   * player view from bindings[1]. The root stays at index 0.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.video, 1);
  }

  // views
  @NonNull
  private final de.syreren.views.layer.views.LayerYouTubeView mboundView0;

  public LayerYoutubeBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Asks mapBindings for 2 views, the root and the player view, indexed as set out in
    // sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private LayerYoutubeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
    // 8 is the number of listener slots, matching localFieldId 0–7 in onFieldChange and the
    // indices passed to updateRegistration.
    super(bindingComponent, root, 8
        , (com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView) bindings[1]
        );
    this.mboundView0 = (de.syreren.views.layer.views.LayerYouTubeView) bindings[0];
    // Clears the root view's tag before setRootTag records this binding on the root.
    this.mboundView0.setTag(null);

    setRootTag(root);
    // Sets bit 9 so the first executeBindings pushes every property to the view.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // This overwrites the flags rather than ORing into them. 0x200 alone matches every mask in
      // executeBindings, because each mask includes bit 9.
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
    // Only BR.data is accepted. Any other id returns false and changes nothing, and a value of the
    // wrong type fails the cast with ClassCastException.
    if (BR.data == variableId) {
      setData((de.syreren.views.layer.views.LayerYouTubeViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setData(@Nullable de.syreren.views.layer.views.LayerYouTubeViewModel Data) {
    this.mData = Data;
    synchronized(this) {
      // Bit 8 is part of every property mask (0x3xx). The next executeBindings therefore re-reads
      // all eight properties from the new model and moves each listener to the new model's
      // observables.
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
        return onChangeDataDestroy((de.syreren.utils.ObservableDeltaInt) object, fieldId);
      case 2 :
        return onChangeDataReplayMode((de.syreren.utils.ObservableDeltaField<de.syreren.layers.enums.ReplayMode>) object, fieldId);
      case 3 :
        return onChangeDataHasPlaybackControls((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
      case 4 :
        return onChangeDataAutoPlay((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
      case 5 :
        return onChangeDataPause((de.syreren.utils.ObservableDeltaInt) object, fieldId);
      case 6 :
        return onChangeDataId((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
      case 7 :
        return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
    }
    return false;
  }
  private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
    // Only a whole-object change (BR._all) marks bit 0 dirty and returns true. Any other field id
    // leaves the flags unchanged. The handlers below follow the same rule with bits 1–7.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataDestroy(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataReplayMode(de.syreren.utils.ObservableDeltaField<de.syreren.layers.enums.ReplayMode> Data, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataHasPlaybackControls(de.syreren.utils.ObservableDeltaBoolean Data, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataAutoPlay(de.syreren.utils.ObservableDeltaBoolean Data, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataPause(de.syreren.utils.ObservableDeltaInt Data, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeDataId(de.syreren.utils.ObservableDeltaField<java.lang.String> Data, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }
  /**
   * Slot 7 sets bit 0x80, which only the alpha mask 0x380 tests.
   */
  private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat Data, int fieldId) {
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
      // The flags are read and zeroed together under the lock. A change that arrives during this
      // pass sets fresh bits for the next pass, so it is not lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Read once so that every property in this pass comes from the same model, even if setData
    // runs meanwhile.
    de.syreren.views.layer.views.LayerYouTubeViewModel data = mData;
    // These defaults (false, 0 or null) are what reaches the view when the model or a property
    // observable is null.
    boolean autoPlay = false;
    int visibility = 0;
    int destroy = 0;
    ReplayMode replayMode = null;
    int pause = 0;
    boolean hasPlaybackControls = false;
    LayerYouTubeViewModel.State state = null;
    float alpha = 0;
    String videoId = null;

    if ((dirtyFlags & 0x3ffL) != 0) {
      // Example: setData marks 0x100, and 0x100 & 0x301 is nonzero, so visibility is re-read. A
      // change to alpha alone marks 0x80, and 0x80 & 0x301 is 0, so this block is skipped.
      if ((dirtyFlags & 0x301L) != 0) {
        ObservableDeltaInt dataIsVisible = null;
        if (data != null) {
          dataIsVisible = data.isVisible();
        }
        // Moves the slot 0 listener to the current observable. With null it only drops the old
        // listener, so a replaced model no longer marks this binding dirty.
        updateRegistration(0, dataIsVisible);
        if (dataIsVisible != null) {
          visibility = dataIsVisible.get();
        }
      }
      if ((dirtyFlags & 0x304L) != 0) {
        ObservableDeltaField<ReplayMode> dataReplayMode = null;
        if (data != null) {
          dataReplayMode = data.getReplayMode();
        }
        updateRegistration(2, dataReplayMode);
        if (dataReplayMode != null) {
          replayMode = dataReplayMode.get();
        }
      }
      if ((dirtyFlags & 0x302L) != 0) {
        ObservableDeltaInt dataDestroy = null;
        if (data != null) {
          dataDestroy = data.getDestroy();
        }
        updateRegistration(1, dataDestroy);
        if (dataDestroy != null) {
          destroy = dataDestroy.get();
        }
      }
      if ((dirtyFlags & 0x308L) != 0) {
        ObservableDeltaBoolean dataHasPlaybackControls = null;
        if (data != null) {
          dataHasPlaybackControls = data.getHasPlaybackControls();
        }
        updateRegistration(3, dataHasPlaybackControls);
        if (dataHasPlaybackControls != null) {
          hasPlaybackControls = dataHasPlaybackControls.get();
        }
      }
      if ((dirtyFlags & 0x310L) != 0) {
        ObservableDeltaBoolean dataAutoPlay = null;
        if (data != null) {
          dataAutoPlay = data.getAutoPlay();
        }
        updateRegistration(4, dataAutoPlay);
        if (dataAutoPlay != null) {
          autoPlay = dataAutoPlay.get();
        }
      }
      if ((dirtyFlags & 0x320L) != 0) {
        ObservableDeltaInt dataPause = null;
        if (data != null) {
          dataPause = data.getPause();
        }
        updateRegistration(5, dataPause);
        if (dataPause != null) {
          pause = dataPause.get();
        }
      }
      if ((dirtyFlags & 0x340L) != 0) {
        ObservableDeltaField<String> dataId = null;
        if (data != null) {
          dataId = data.getId();
        }
        updateRegistration(6, dataId);
        if (dataId != null) {
          videoId = dataId.get();
        }
      }
      if ((dirtyFlags & 0x380L) != 0) {
        ObservableDeltaFloat dataAlpha = null;
        if (data != null) {
          dataAlpha = data.getAlpha();
        }
        updateRegistration(7, dataAlpha);
        if (dataAlpha != null) {
          alpha = dataAlpha.get();
        }
      }
      // state is a plain value and is only re-read when the view model changes
      if ((dirtyFlags & 0x300L) != 0 && data != null) {
        state = data.getState();
      }
    }
    // Each setter below tests the same mask as its read above, so a view property is written only
    // in a pass that recomputed it. setState runs first in each pass.
    if ((dirtyFlags & 0x300L) != 0) {

      this.mboundView0.setState(state);
    }
    if ((dirtyFlags & 0x340L) != 0) {

      this.mboundView0.setVideoId(videoId);
    }
    if ((dirtyFlags & 0x310L) != 0) {

      this.mboundView0.setAutoPlay(autoPlay);
    }
    if ((dirtyFlags & 0x304L) != 0) {

      this.mboundView0.setReplayMode(replayMode);
    }
    if ((dirtyFlags & 0x308L) != 0) {

      this.mboundView0.setHasPlaybackControls(hasPlaybackControls);
    }
    if ((dirtyFlags & 0x320L) != 0) {

      this.mboundView0.setPause(pause);
    }
    if ((dirtyFlags & 0x302L) != 0) {

      this.mboundView0.setDestroy(destroy);
    }
    if ((dirtyFlags & 0x301L) != 0) {

      this.mboundView0.setVisibility(visibility);
    }
    if ((dirtyFlags & 0x380L) != 0) {

      // Alpha is written only when the build SDK level is at least 11.
      if (getBuildSdkInt() >= 11) {

        this.mboundView0.setAlpha(alpha);
      }
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): data.isVisible
      flag 1 (0x2L): data.destroy
      flag 2 (0x4L): data.replayMode
      flag 3 (0x8L): data.hasPlaybackControls
      flag 4 (0x10L): data.autoPlay
      flag 5 (0x20L): data.pause
      flag 6 (0x40L): data.id
      flag 7 (0x80L): data.alpha
      flag 8 (0x100L): data
      flag 9 (0x200L): invalidate all
    flag mapping end*/
}
