/*
 * Keeps a LayerVideoView root in step with a LayerVideoViewModel, each of whose twenty properties
 * is an observable wrapper. A dirty bit mask is shared under the instance lock: bits 0x1 to
 * 0x80000 mark each observable, 0x100000 marks a new view model and 0x200000 marks a full
 * invalidation. setData, invalidateAll and onFieldChange only set bits and ask for a rebind.
 * executeBindings later takes and clears the mask, re-reads and re-registers the affected
 * observables, and calls the matching setters on the root view.
 */
package de.syreren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;
import de.syreren.R;

public class LayerVideoBindingImpl extends LayerVideoBinding {

  /**
   * Null because the layout has no included binding layouts, so mapBindings has no included slots
   * to resolve.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the array that mapBindings fills. Slot 0 is kept for the root
   * view, so the ids take slots 1 to 3 and the array needs 4 entries.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.videoHolder, 1);
    sViewsWithIds.put(R.id.overlay, 2);
    sViewsWithIds.put(R.id.progress, 3);
  }

  // views
  @NonNull
  private final de.syreren.views.layer.views.LayerVideoView boundView;

  /**
   * Starts with every bit set, and the constructor's invalidateAll narrows it to 0x200000. It is
   * read and written only under synchronized(this), because setters and change callbacks set bits
   * while executeBindings drains them.
   */
  private long mDirtyFlags = -1L;

  public LayerVideoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // The 4 is the number of view slots: the root plus the three ids in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private LayerVideoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
      View root,
      Object[] bindings) {
    // 20 is the number of observable fields this binding tracks, matching local field ids 0 to 19
    // used by updateRegistration and onFieldChange. The casts below follow the slot numbers in
    // sViewsWithIds: 2 for overlay, 3 for progress, 1 for videoHolder.
    super(bindingComponent, root, 20
        , (android.widget.TextView) bindings[2]
        , (android.widget.ProgressBar) bindings[3]
        , (android.widget.FrameLayout) bindings[1]
        );
    // Slot 0 is the root, so the layout's root element must be a LayerVideoView or this cast fails
    // at construction.
    this.boundView = (de.syreren.views.layer.views.LayerVideoView) bindings[0];
    // Clears the root's tag before setRootTag stores this binding on it.
    this.boundView.setTag(null);
    // Records this binding on the root, so later bind calls for the same view can find it.
    setRootTag(root);
    // Schedules the first full pass, so every view property is set from the model even while the
    // model is still null.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs. 0x200000 is part of every section mask in executeBindings, so
        // this one bit alone forces all twenty reads and all view setters, and any earlier bits
        // add nothing.
        mDirtyFlags = 0x200000L;
    }
    // Only requests the pass; the views change when executeBindings later runs.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit means executeBindings still has work, even a lone field bit. It drains the
        // mask to 0 when it runs.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Only BR.data is accepted. Any other id leaves the state unchanged and returns false.
    boolean variableSet = true;
    if (BR.data == variableId) {
      setData((de.syreren.views.layer.views.LayerVideoViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setData(@Nullable de.syreren.views.layer.views.LayerVideoViewModel Data) {
    // The field is written before the dirty bit is set, so the pass that sees 0x100000 reads this
    // model.
    this.mData = Data;
    synchronized(this) {
      // 0x100000 is in every section mask, so a new model, or null, makes the next pass re-read
      // all twenty observables. Each registration then moves to the new model's objects.
      mDirtyFlags |= 0x100000L;
    }
    // Tells listeners of this binding's own data property about the change before the rebind is
    // requested.
    notifyPropertyChanged(BR.data);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot index given to updateRegistration in executeBindings, so case n
    // must handle the observable registered at slot n, and each cast relies on that pairing. Ids
    // outside 0 to 19 fall through and return false.
    switch (localFieldId) {
      case 0 :
        return onChangeDataDurationCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.Integer, kotlin.Unit>>) object, fieldId);
      case 1 :
        return onChangeDataUrl((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
      case 2 :
        return onChangeDataIsVisible((de.syreren.utils.ObservableDeltaInt) object, fieldId);
      case 3 :
        return onChangeDataResume((de.syreren.utils.ObservableDeltaInt) object, fieldId);
      case 4 :
        return onChangeDataDestroy((de.syreren.utils.ObservableDeltaInt) object, fieldId);
      case 5 :
        return onChangeDataStop((de.syreren.utils.ObservableDeltaInt) object, fieldId);
      case 6 :
        return onChangeDataRestart((de.syreren.utils.ObservableDeltaInt) object, fieldId);
      case 7 :
        return onChangeDataHasPlaybackControls((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
      case 8 :
        return onChangeDataRequireCache((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
      case 9 :
        return onChangeDataSizeCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.lang.Integer, java.lang.Integer, kotlin.Unit>>) object, fieldId);
      case 10 :
        return onChangeDataSubTitle((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
      case 11 :
        return onChangeDataIsLiveStream((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
      case 12 :
        return onChangeDataAlpha((de.syreren.utils.ObservableDeltaFloat) object, fieldId);
      case 13 :
        return onChangeDataInFrame((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
      case 14 :
        return onChangeDataProgressCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.lang.Double, java.lang.Integer, kotlin.Unit>>) object, fieldId);
      case 15 :
        return onChangeDataReplayMode((de.syreren.utils.ObservableDeltaField<de.syreren.layers.enums.ReplayMode>) object, fieldId);
      case 16 :
        return onChangeDataAutoPlay((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
      case 17 :
        return onChangeDataSubTitleType((de.syreren.utils.ObservableDeltaInt) object, fieldId);
      case 18 :
        return onChangeDataStateCallback((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>>) object, fieldId);
      case 19 :
        return onChangeDataPause((de.syreren.utils.ObservableDeltaInt) object, fieldId);
    }
    return false;
  }

  /**
   * Only a BR._all notification marks the field dirty; any other fieldId returns false, so no
   * rebind follows. A true result lets ViewDataBinding request a rebind, and the next pass then
   * re-reads slot 0 through bit 0x1.
   */
  private boolean onChangeDataDurationCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.Integer, kotlin.Unit>> DataDurationCallback, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  /**
   * Slot 1 uses bit 0x2. In every handler here the bit is 1 shifted left by the slot number, so
   * slot 19 uses 0x80000.
   */
  private boolean onChangeDataUrl(de.syreren.utils.ObservableDeltaField<java.lang.String> DataUrl, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDataIsVisible(de.syreren.utils.ObservableDeltaInt DataIsVisible, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDataResume(de.syreren.utils.ObservableDeltaInt DataResume, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDataDestroy(de.syreren.utils.ObservableDeltaInt DataDestroy, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDataStop(de.syreren.utils.ObservableDeltaInt DataStop, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDataRestart(de.syreren.utils.ObservableDeltaInt DataRestart, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x40L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDataHasPlaybackControls(de.syreren.utils.ObservableDeltaBoolean DataHasPlaybackControls, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }

  /**
   * Slot 8 uses bit 0x100, the bit that guards the requireCache read and setRequireCache.
   */
  private boolean onChangeDataRequireCache(de.syreren.utils.ObservableDeltaBoolean DataRequireCache, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x100L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDataSizeCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.lang.Integer, java.lang.Integer, kotlin.Unit>> DataSizeCallback, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x200L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDataSubTitle(de.syreren.utils.ObservableDeltaField<java.lang.String> DataSubTitle, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x400L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDataIsLiveStream(de.syreren.utils.ObservableDeltaBoolean DataIsLiveStream, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x800L;
      }
      return true;
    }
    return false;
  }

  /**
   * Slot 12 uses bit 0x1000, the bit that guards the alpha read and the setAlpha call.
   */
  private boolean onChangeDataAlpha(de.syreren.utils.ObservableDeltaFloat DataAlpha, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDataInFrame(de.syreren.utils.ObservableDeltaBoolean DataInFrame, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDataProgressCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.lang.Double, java.lang.Integer, kotlin.Unit>> DataProgressCallback, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x4000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDataReplayMode(de.syreren.utils.ObservableDeltaField<de.syreren.layers.enums.ReplayMode> DataReplayMode, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x8000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDataAutoPlay(de.syreren.utils.ObservableDeltaBoolean DataAutoPlay, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x10000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDataSubTitleType(de.syreren.utils.ObservableDeltaInt DataSubTitleType, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x20000L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeDataStateCallback(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>> DataStateCallback, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x40000L;
      }
      return true;
    }
    return false;
  }

  /**
   * 0x80000 is the highest field bit and sits just below the data bit 0x100000, so field bits and
   * control bits never overlap.
   */
  private boolean onChangeDataPause(de.syreren.utils.ObservableDeltaInt DataPause, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x80000L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Snapshot and clear under the lock. Changes arriving after this point set fresh bits and
    // schedule another pass instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Read once, so the whole pass uses one model even if setData runs meanwhile.
    de.syreren.views.layer.views.LayerVideoViewModel data = mData;
    // Each observable and value starts as null, 0, 0f or false. These defaults reach the view
    // whenever the model or the matching observable is null.
    de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.Integer, kotlin.Unit>> dataDurationCallback1 = null;
    kotlin.jvm.functions.Function1<java.lang.Integer, kotlin.Unit> dataDurationCallback2 = null;
    de.syreren.utils.ObservableDeltaField<java.lang.String> dataUrl2 = null;
    java.lang.String dataUrl = null;
    de.syreren.utils.ObservableDeltaInt dataIsVisible = null;
    int dataIsVisibleGet = 0;
    de.syreren.utils.ObservableDeltaInt dataResume1 = null;
    int dataResume = 0;
    de.syreren.utils.ObservableDeltaInt dataDestroy1 = null;
    int dataDestroy = 0;
    de.syreren.utils.ObservableDeltaInt dataStop1 = null;
    int dataStop = 0;
    de.syreren.utils.ObservableDeltaInt dataRestart1 = null;
    int dataRestart = 0;
    de.syreren.utils.ObservableDeltaBoolean dataHasPlaybackControls1 = null;
    boolean dataHasPlaybackControls = false;
    de.syreren.utils.ObservableDeltaBoolean dataRequireCache2 = null;
    boolean dataRequireCache = false;
    de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.lang.Integer, java.lang.Integer, kotlin.Unit>> dataSizeCallback1 = null;
    kotlin.jvm.functions.Function2<java.lang.Integer, java.lang.Integer, kotlin.Unit> dataSizeCallback2 = null;
    de.syreren.utils.ObservableDeltaField<java.lang.String> dataSubTitle2 = null;
    java.lang.String dataSubTitle = null;
    de.syreren.utils.ObservableDeltaBoolean dataIsLiveStream1 = null;
    boolean dataIsLiveStream = false;
    de.syreren.utils.ObservableDeltaFloat dataAlpha1 = null;
    float dataAlpha = 0f;
    de.syreren.utils.ObservableDeltaBoolean dataInFrame1 = null;
    boolean dataInFrame = false;
    de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.lang.Double, java.lang.Integer, kotlin.Unit>> dataProgressCallback1 = null;
    kotlin.jvm.functions.Function2<java.lang.Double, java.lang.Integer, kotlin.Unit> dataProgressCallback2 = null;
    de.syreren.utils.ObservableDeltaField<de.syreren.layers.enums.ReplayMode> dataReplayMode1 = null;
    de.syreren.layers.enums.ReplayMode dataReplayMode = null;
    de.syreren.utils.ObservableDeltaBoolean dataAutoPlay1 = null;
    boolean dataAutoPlay = false;
    de.syreren.utils.ObservableDeltaInt dataSubTitleType1 = null;
    int dataSubTitleType = 0;
    de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>> dataStateCallback1 = null;
    kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit> dataStateCallback2 = null;
    de.syreren.utils.ObservableDeltaInt dataPause1 = null;
    int dataPause2 = 0;

    // 0x3fffff covers all 22 bits. With none set nothing is read, and every setter below is
    // skipped too, since each tests a mask inside this range.
    if ((dirtyFlags & 0x3fffffL) != 0) {

        // Each section mask joins its field bit with 0x100000 and 0x200000. For example, a pause
        // change sets only 0x80000: 0x80000 & 0x380000 is non-zero, so the pause section runs,
        // while 0x80000 & 0x300001 is zero, so this duration section is skipped.
        if ((dirtyFlags & 0x300001L) != 0) {

                if (data != null) {
                    // read data.durationCallback
                    dataDurationCallback1 = data.getDurationCallback();
                }
            // Called even with null. It moves the slot 0 listener to the current observable or
            // drops it, so changes to a replaced observable no longer reach onFieldChange.
            updateRegistration(0, dataDurationCallback1);

                // With no observable the value stays null, and setDurationCallback below receives
                // null.
                if (dataDurationCallback1 != null) {
                    // read data.durationCallback.get()
                    dataDurationCallback2 = dataDurationCallback1.get();
                }
        }
        if ((dirtyFlags & 0x300002L) != 0) {

                if (data != null) {
                    // read data.url
                    dataUrl2 = data.getUrl();
                }
            // Slot 1 must match case 1 in onFieldChange, which casts to a String field wrapper.
            updateRegistration(1, dataUrl2);

                if (dataUrl2 != null) {
                    // read data.url.get()
                    dataUrl = dataUrl2.get();
                }
        }
        if ((dirtyFlags & 0x300004L) != 0) {

                if (data != null) {
                    // read data.isVisible
                    dataIsVisible = data.isVisible();
                }
            updateRegistration(2, dataIsVisible);

                // If isVisible is absent, the int stays 0, which View.setVisibility treats as
                // VISIBLE.
                if (dataIsVisible != null) {
                    // read data.isVisible.get()
                    dataIsVisibleGet = dataIsVisible.get();
                }
        }
        if ((dirtyFlags & 0x300008L) != 0) {

                if (data != null) {
                    // read data.resume
                    dataResume1 = data.getResume();
                }
            // Resume, destroy, stop, restart and pause are each read as a plain int. A missing
            // observable gives 0.
            updateRegistration(3, dataResume1);

                if (dataResume1 != null) {
                    // read data.resume.get()
                    dataResume = dataResume1.get();
                }
        }
        if ((dirtyFlags & 0x300010L) != 0) {

                if (data != null) {
                    // read data.destroy
                    dataDestroy1 = data.getDestroy();
                }
            updateRegistration(4, dataDestroy1);

                if (dataDestroy1 != null) {
                    // read data.destroy.get()
                    dataDestroy = dataDestroy1.get();
                }
        }
        if ((dirtyFlags & 0x300020L) != 0) {

                if (data != null) {
                    // read data.stop
                    dataStop1 = data.getStop();
                }
            updateRegistration(5, dataStop1);

                if (dataStop1 != null) {
                    // read data.stop.get()
                    dataStop = dataStop1.get();
                }
        }
        if ((dirtyFlags & 0x300040L) != 0) {

                if (data != null) {
                    // read data.restart
                    dataRestart1 = data.getRestart();
                }
            updateRegistration(6, dataRestart1);

                if (dataRestart1 != null) {
                    // read data.restart.get()
                    dataRestart = dataRestart1.get();
                }
        }
        if ((dirtyFlags & 0x300080L) != 0) {

                if (data != null) {
                    // read data.hasPlaybackControls
                    dataHasPlaybackControls1 = data.getHasPlaybackControls();
                }
            updateRegistration(7, dataHasPlaybackControls1);

                if (dataHasPlaybackControls1 != null) {
                    // read data.hasPlaybackControls.get()
                    dataHasPlaybackControls = dataHasPlaybackControls1.get();
                }
        }
        if ((dirtyFlags & 0x300100L) != 0) {

                if (data != null) {
                    // read data.requireCache
                    dataRequireCache2 = data.getRequireCache();
                }
            // The registration is refreshed on every pass that reaches this section, including
            // full passes where the model did not change.
            updateRegistration(8, dataRequireCache2);

                if (dataRequireCache2 != null) {
                    // read data.requireCache.get()
                    dataRequireCache = dataRequireCache2.get();
                }
        }
        if ((dirtyFlags & 0x300200L) != 0) {

                if (data != null) {
                    // read data.sizeCallback
                    dataSizeCallback1 = data.getSizeCallback();
                }
            updateRegistration(9, dataSizeCallback1);

                if (dataSizeCallback1 != null) {
                    // read data.sizeCallback.get()
                    dataSizeCallback2 = dataSizeCallback1.get();
                }
        }
        if ((dirtyFlags & 0x300400L) != 0) {

                if (data != null) {
                    // read data.subTitle
                    dataSubTitle2 = data.getSubTitle();
                }
            updateRegistration(10, dataSubTitle2);

                if (dataSubTitle2 != null) {
                    // read data.subTitle.get()
                    dataSubTitle = dataSubTitle2.get();
                }
        }
        if ((dirtyFlags & 0x300800L) != 0) {

                if (data != null) {
                    // read data.isLiveStream
                    dataIsLiveStream1 = data.isLiveStream();
                }
            updateRegistration(11, dataIsLiveStream1);

                if (dataIsLiveStream1 != null) {
                    // read data.isLiveStream.get()
                    dataIsLiveStream = dataIsLiveStream1.get();
                }
        }
        if ((dirtyFlags & 0x301000L) != 0) {

                if (data != null) {
                    // read data.alpha
                    dataAlpha1 = data.getAlpha();
                }
            updateRegistration(12, dataAlpha1);

                // If alpha is absent, the value stays 0f, so setAlpha below makes the view fully
                // transparent.
                if (dataAlpha1 != null) {
                    // read data.alpha.get()
                    dataAlpha = dataAlpha1.get();
                }
        }
        if ((dirtyFlags & 0x302000L) != 0) {

                if (data != null) {
                    // read data.inFrame
                    dataInFrame1 = data.getInFrame();
                }
            updateRegistration(13, dataInFrame1);

                if (dataInFrame1 != null) {
                    // read data.inFrame.get()
                    dataInFrame = dataInFrame1.get();
                }
        }
        if ((dirtyFlags & 0x304000L) != 0) {

                if (data != null) {
                    // read data.progressCallback
                    dataProgressCallback1 = data.getProgressCallback();
                }
            updateRegistration(14, dataProgressCallback1);

                if (dataProgressCallback1 != null) {
                    // read data.progressCallback.get()
                    dataProgressCallback2 = dataProgressCallback1.get();
                }
        }
        if ((dirtyFlags & 0x308000L) != 0) {

                if (data != null) {
                    // read data.replayMode
                    dataReplayMode1 = data.getReplayMode();
                }
            // When replayMode is absent, setReplayMode receives null.
            updateRegistration(15, dataReplayMode1);

                if (dataReplayMode1 != null) {
                    // read data.replayMode.get()
                    dataReplayMode = dataReplayMode1.get();
                }
        }
        if ((dirtyFlags & 0x310000L) != 0) {

                if (data != null) {
                    // read data.autoPlay
                    dataAutoPlay1 = data.getAutoPlay();
                }
            updateRegistration(16, dataAutoPlay1);

                if (dataAutoPlay1 != null) {
                    // read data.autoPlay.get()
                    dataAutoPlay = dataAutoPlay1.get();
                }
        }
        if ((dirtyFlags & 0x320000L) != 0) {

                if (data != null) {
                    // read data.subTitleType
                    dataSubTitleType1 = data.getSubTitleType();
                }
            // subTitleType defaults to 0 when its observable is absent, and that 0 is passed to
            // setSubTitleType.
            updateRegistration(17, dataSubTitleType1);

                if (dataSubTitleType1 != null) {
                    // read data.subTitleType.get()
                    dataSubTitleType = dataSubTitleType1.get();
                }
        }
        if ((dirtyFlags & 0x340000L) != 0) {

                if (data != null) {
                    // read data.stateCallback
                    dataStateCallback1 = data.getStateCallback();
                }
            updateRegistration(18, dataStateCallback1);

                if (dataStateCallback1 != null) {
                    // read data.stateCallback.get()
                    dataStateCallback2 = dataStateCallback1.get();
                }
        }
        if ((dirtyFlags & 0x380000L) != 0) {

                if (data != null) {
                    // read data.pause
                    dataPause1 = data.getPause();
                }
            // Slot 19 is the last of the twenty slots declared to the superclass constructor.
            updateRegistration(19, dataPause1);

                if (dataPause1 != null) {
                    // read data.pause.get()
                    dataPause2 = dataPause1.get();
                }
        }
    }
    // batch finished
    if ((dirtyFlags & 0x300200L) != 0) {
        // api target 1

        this.boundView.setSizeCallback(dataSizeCallback2);
    }
    // Setters run only after all reads, in a fixed order: callbacks first, then playback flags,
    // url and subtitles, inFrame, the lifecycle ints, and finally visibility and alpha. Each uses
    // the same mask as its read, so a property whose bit is clear is not set again.
    if ((dirtyFlags & 0x340000L) != 0) {
        // api target 1

        this.boundView.setStateCallback(dataStateCallback2);
    }
    if ((dirtyFlags & 0x300001L) != 0) {
        // api target 1

        this.boundView.setDurationCallback(dataDurationCallback2);
    }
    if ((dirtyFlags & 0x304000L) != 0) {
        // api target 1

        this.boundView.setProgressCallback(dataProgressCallback2);
    }
    if ((dirtyFlags & 0x310000L) != 0) {
        // api target 1

        this.boundView.setAutoPlay(dataAutoPlay);
    }
    if ((dirtyFlags & 0x308000L) != 0) {
        // api target 1

        this.boundView.setReplayMode(dataReplayMode);
    }
    if ((dirtyFlags & 0x300080L) != 0) {
        // api target 1

        this.boundView.setHasPlaybackControls(dataHasPlaybackControls);
    }
    if ((dirtyFlags & 0x300800L) != 0) {
        // api target 1

        this.boundView.setUrlIsLiveStream(dataIsLiveStream);
    }
    if ((dirtyFlags & 0x300100L) != 0) {
        // api target 1

        this.boundView.setRequireCache(dataRequireCache);
    }
    // Within one pass, setUrl is called after the callbacks, autoPlay, replayMode, playback
    // controls, live stream and cache flags have reached the view.
    if ((dirtyFlags & 0x300002L) != 0) {
        // api target 1

        this.boundView.setUrl(dataUrl);
    }
    if ((dirtyFlags & 0x300400L) != 0) {
        // api target 1

        this.boundView.setSubTitle(dataSubTitle);
    }
    if ((dirtyFlags & 0x320000L) != 0) {
        // api target 1

        this.boundView.setSubTitleType(dataSubTitleType);
    }
    if ((dirtyFlags & 0x302000L) != 0) {
        // api target 1

        this.boundView.setInFrame(dataInFrame);
    }
    // In a full pass, setStop, setPause, setResume, setRestart and setDestroy are all called with
    // their current values in that order, not just the one that changed.
    if ((dirtyFlags & 0x300020L) != 0) {
        // api target 1

        this.boundView.setStop(dataStop);
    }
    if ((dirtyFlags & 0x380000L) != 0) {
        // api target 1

        this.boundView.setPause(dataPause2);
    }
    if ((dirtyFlags & 0x300008L) != 0) {
        // api target 1

        this.boundView.setResume(dataResume);
    }
    if ((dirtyFlags & 0x300040L) != 0) {
        // api target 1

        this.boundView.setRestart(dataRestart);
    }
    if ((dirtyFlags & 0x300010L) != 0) {
        // api target 1

        this.boundView.setDestroy(dataDestroy);
    }
    // The model's int goes unchanged to View.setVisibility, where 0 is VISIBLE.
    if ((dirtyFlags & 0x300004L) != 0) {
        // api target 1

        this.boundView.setVisibility(dataIsVisibleGet);
    }
    if ((dirtyFlags & 0x301000L) != 0) {
        // api target 11

        if (getBuildSdkInt() >= 11) {

            // Runs only when getBuildSdkInt() is at least 11, the API level that added
            // View.setAlpha. On older builds the alpha bit is consumed with no effect on the view.
            this.boundView.setAlpha(dataAlpha);
        }
    }
}
}
