/*
 * Connects a LayerCalendarPageViewModel, set through setData or setVariable, to the
 * LayerCalendarPageView at the root of the calendar page layout. Construction maps 107 id'd child
 * views into slots, hands them to the superclass and calls invalidateAll, which requests a first
 * full bind. Each of the view model's 24 observables is registered under a local id from 0 to 23.
 * When one of them reports a change, onFieldChange sets the matching bit in mDirtyFlags and the
 * library schedules executeBindings. That method takes and clears the dirty bits under the
 * instance lock, re-reads only the marked observables and pushes their current values into the
 * root view's setters.
 */
package de.syreren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.syreren.BR;
import de.syreren.R;

/**
 * Only the root view receives values from executeBindings; the id'd child views are passed to the
 * superclass constructor and are never written to by this class.
 */
public class LayerCalendarPageBindingImpl extends LayerCalendarPageBinding  {

    /**
     * Stays null because the layout includes no other layouts, so mapBindings has no nested
     * bindings to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each child view id to its index in the array that mapBindings fills; index 0 is never
     * listed here because it always holds the root view.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Filled once when the class loads. Each slot number must stay unique and inside the
        // 108-slot array sized in the public constructor, or two views would share a slot or the
        // index would fall out of range.
        sViewsWithIds = new SparseIntArray();
        // The 42 day_ ids take slots 1 to 42 in order. Their two-digit suffixes run from 00 to 56,
        // with the second digit going 0 to 6, so day_10 follows day_06 at slot 8.
        sViewsWithIds.put(R.id.day_00, 1);
        sViewsWithIds.put(R.id.day_01, 2);
        sViewsWithIds.put(R.id.day_02, 3);
        sViewsWithIds.put(R.id.day_03, 4);
        sViewsWithIds.put(R.id.day_04, 5);
        sViewsWithIds.put(R.id.day_05, 6);
        sViewsWithIds.put(R.id.day_06, 7);
        sViewsWithIds.put(R.id.day_10, 8);
        sViewsWithIds.put(R.id.day_11, 9);
        sViewsWithIds.put(R.id.day_12, 10);
        sViewsWithIds.put(R.id.day_13, 11);
        sViewsWithIds.put(R.id.day_14, 12);
        sViewsWithIds.put(R.id.day_15, 13);
        sViewsWithIds.put(R.id.day_16, 14);
        sViewsWithIds.put(R.id.day_20, 15);
        sViewsWithIds.put(R.id.day_21, 16);
        sViewsWithIds.put(R.id.day_22, 17);
        sViewsWithIds.put(R.id.day_23, 18);
        sViewsWithIds.put(R.id.day_24, 19);
        sViewsWithIds.put(R.id.day_25, 20);
        sViewsWithIds.put(R.id.day_26, 21);
        sViewsWithIds.put(R.id.day_30, 22);
        sViewsWithIds.put(R.id.day_31, 23);
        sViewsWithIds.put(R.id.day_32, 24);
        sViewsWithIds.put(R.id.day_33, 25);
        sViewsWithIds.put(R.id.day_34, 26);
        sViewsWithIds.put(R.id.day_35, 27);
        sViewsWithIds.put(R.id.day_36, 28);
        sViewsWithIds.put(R.id.day_40, 29);
        sViewsWithIds.put(R.id.day_41, 30);
        sViewsWithIds.put(R.id.day_42, 31);
        sViewsWithIds.put(R.id.day_43, 32);
        sViewsWithIds.put(R.id.day_44, 33);
        sViewsWithIds.put(R.id.day_45, 34);
        sViewsWithIds.put(R.id.day_46, 35);
        sViewsWithIds.put(R.id.day_50, 36);
        sViewsWithIds.put(R.id.day_51, 37);
        sViewsWithIds.put(R.id.day_52, 38);
        sViewsWithIds.put(R.id.day_53, 39);
        sViewsWithIds.put(R.id.day_54, 40);
        sViewsWithIds.put(R.id.day_55, 41);
        sViewsWithIds.put(R.id.day_56, 42);
        // calendar_month takes slot 43 and the seven calendar_day_ ids take slots 44 to 50; the
        // constructor casts all eight to TextView, so the layout must give them that type.
        sViewsWithIds.put(R.id.calendar_month, 43);
        sViewsWithIds.put(R.id.calendar_day_1, 44);
        sViewsWithIds.put(R.id.calendar_day_2, 45);
        sViewsWithIds.put(R.id.calendar_day_3, 46);
        sViewsWithIds.put(R.id.calendar_day_4, 47);
        sViewsWithIds.put(R.id.calendar_day_5, 48);
        sViewsWithIds.put(R.id.calendar_day_6, 49);
        sViewsWithIds.put(R.id.calendar_day_7, 50);
        // calendar_day_container gets slot 51 and is passed on as a plain View, so any view type
        // works there.
        sViewsWithIds.put(R.id.calendar_day_container, 51);
        // The fourteen space_ ids fill slots 52 to 65, and the constructor casts each of them to
        // android.widget.Space.
        sViewsWithIds.put(R.id.space_0, 52);
        sViewsWithIds.put(R.id.space_1, 53);
        sViewsWithIds.put(R.id.space_2, 54);
        sViewsWithIds.put(R.id.space_3, 55);
        sViewsWithIds.put(R.id.space_4, 56);
        sViewsWithIds.put(R.id.space_4h, 57);
        sViewsWithIds.put(R.id.space_4v, 58);
        sViewsWithIds.put(R.id.space_5, 59);
        // space_5v is numbered 60 and space_5h 61, the reverse of the 4h/4v pair; the constructor
        // passes bindings[61] before bindings[60], so both places must change together if either
        // number moves.
        sViewsWithIds.put(R.id.space_5v, 60);
        sViewsWithIds.put(R.id.space_5h, 61);
        sViewsWithIds.put(R.id.space_6, 62);
        sViewsWithIds.put(R.id.space_6h, 63);
        sViewsWithIds.put(R.id.space_7, 64);
        sViewsWithIds.put(R.id.space_7h, 65);
        // The 42 selected_ ids take slots 66 to 107 with the same suffix pattern as the day_ ids,
        // so selected_xy always sits 65 slots after day_xy (day_00 at 1, selected_00 at 66). Slot
        // 107 is the highest, which is why the array has 108 entries.
        sViewsWithIds.put(R.id.selected_00, 66);
        sViewsWithIds.put(R.id.selected_01, 67);
        sViewsWithIds.put(R.id.selected_02, 68);
        sViewsWithIds.put(R.id.selected_03, 69);
        sViewsWithIds.put(R.id.selected_04, 70);
        sViewsWithIds.put(R.id.selected_05, 71);
        sViewsWithIds.put(R.id.selected_06, 72);
        sViewsWithIds.put(R.id.selected_10, 73);
        sViewsWithIds.put(R.id.selected_11, 74);
        sViewsWithIds.put(R.id.selected_12, 75);
        sViewsWithIds.put(R.id.selected_13, 76);
        sViewsWithIds.put(R.id.selected_14, 77);
        sViewsWithIds.put(R.id.selected_15, 78);
        sViewsWithIds.put(R.id.selected_16, 79);
        sViewsWithIds.put(R.id.selected_20, 80);
        sViewsWithIds.put(R.id.selected_21, 81);
        sViewsWithIds.put(R.id.selected_22, 82);
        sViewsWithIds.put(R.id.selected_23, 83);
        sViewsWithIds.put(R.id.selected_24, 84);
        sViewsWithIds.put(R.id.selected_25, 85);
        sViewsWithIds.put(R.id.selected_26, 86);
        sViewsWithIds.put(R.id.selected_30, 87);
        sViewsWithIds.put(R.id.selected_31, 88);
        sViewsWithIds.put(R.id.selected_32, 89);
        sViewsWithIds.put(R.id.selected_33, 90);
        sViewsWithIds.put(R.id.selected_34, 91);
        sViewsWithIds.put(R.id.selected_35, 92);
        sViewsWithIds.put(R.id.selected_36, 93);
        sViewsWithIds.put(R.id.selected_40, 94);
        sViewsWithIds.put(R.id.selected_41, 95);
        sViewsWithIds.put(R.id.selected_42, 96);
        sViewsWithIds.put(R.id.selected_43, 97);
        sViewsWithIds.put(R.id.selected_44, 98);
        sViewsWithIds.put(R.id.selected_45, 99);
        sViewsWithIds.put(R.id.selected_46, 100);
        sViewsWithIds.put(R.id.selected_50, 101);
        sViewsWithIds.put(R.id.selected_51, 102);
        sViewsWithIds.put(R.id.selected_52, 103);
        sViewsWithIds.put(R.id.selected_53, 104);
        sViewsWithIds.put(R.id.selected_54, 105);
        sViewsWithIds.put(R.id.selected_55, 106);
        sViewsWithIds.put(R.id.selected_56, 107);
    }
    /**
     * The root view taken from slot 0; every setter call in executeBindings goes to this object.
     */
    @NonNull
    private final de.syreren.views.layer.views.LayerCalendarPageView boundView0;

    // one bit per observed field (0..23), bit 24 for the data variable, bit 25 for invalidateAll
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks the view tree under root and returns a 108-element array with the root at
     * index 0 and every view listed in sViewsWithIds at its slot; the private constructor then
     * unpacks that array.
     */
    public LayerCalendarPageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 108, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast below throws a ClassCastException if the view found at that slot is not of the
     * named type, so layout type changes must be mirrored here.
     */
    private LayerCalendarPageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 24 is the number of local observable ids this binding tracks, matching cases 0 to 23 in
        // onFieldChange and the ids given to updateRegistration. The view arguments follow the
        // superclass parameter order, not slot order: slot 51 comes before slot 43, and 61 before
        // 60.
        super(bindingComponent, root, 24
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[45]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[49]
            , (android.widget.TextView) bindings[50]
            , (android.view.View) bindings[51]
            , (android.widget.TextView) bindings[43]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[17]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[19]
            , (android.view.View) bindings[20]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[22]
            , (android.view.View) bindings[23]
            , (android.view.View) bindings[24]
            , (android.view.View) bindings[25]
            , (android.view.View) bindings[26]
            , (android.view.View) bindings[27]
            , (android.view.View) bindings[28]
            , (android.view.View) bindings[29]
            , (android.view.View) bindings[30]
            , (android.view.View) bindings[31]
            , (android.view.View) bindings[32]
            , (android.view.View) bindings[33]
            , (android.view.View) bindings[34]
            , (android.view.View) bindings[35]
            , (android.view.View) bindings[36]
            , (android.view.View) bindings[37]
            , (android.view.View) bindings[38]
            , (android.view.View) bindings[39]
            , (android.view.View) bindings[40]
            , (android.view.View) bindings[41]
            , (android.view.View) bindings[42]
            , (android.view.View) bindings[66]
            , (android.view.View) bindings[67]
            , (android.view.View) bindings[68]
            , (android.view.View) bindings[69]
            , (android.view.View) bindings[70]
            , (android.view.View) bindings[71]
            , (android.view.View) bindings[72]
            , (android.view.View) bindings[73]
            , (android.view.View) bindings[74]
            , (android.view.View) bindings[75]
            , (android.view.View) bindings[76]
            , (android.view.View) bindings[77]
            , (android.view.View) bindings[78]
            , (android.view.View) bindings[79]
            , (android.view.View) bindings[80]
            , (android.view.View) bindings[81]
            , (android.view.View) bindings[82]
            , (android.view.View) bindings[83]
            , (android.view.View) bindings[84]
            , (android.view.View) bindings[85]
            , (android.view.View) bindings[86]
            , (android.view.View) bindings[87]
            , (android.view.View) bindings[88]
            , (android.view.View) bindings[89]
            , (android.view.View) bindings[90]
            , (android.view.View) bindings[91]
            , (android.view.View) bindings[92]
            , (android.view.View) bindings[93]
            , (android.view.View) bindings[94]
            , (android.view.View) bindings[95]
            , (android.view.View) bindings[96]
            , (android.view.View) bindings[97]
            , (android.view.View) bindings[98]
            , (android.view.View) bindings[99]
            , (android.view.View) bindings[100]
            , (android.view.View) bindings[101]
            , (android.view.View) bindings[102]
            , (android.view.View) bindings[103]
            , (android.view.View) bindings[104]
            , (android.view.View) bindings[105]
            , (android.view.View) bindings[106]
            , (android.view.View) bindings[107]
            , (android.widget.Space) bindings[52]
            , (android.widget.Space) bindings[53]
            , (android.widget.Space) bindings[54]
            , (android.widget.Space) bindings[55]
            , (android.widget.Space) bindings[56]
            , (android.widget.Space) bindings[57]
            , (android.widget.Space) bindings[58]
            , (android.widget.Space) bindings[59]
            , (android.widget.Space) bindings[61]
            , (android.widget.Space) bindings[60]
            , (android.widget.Space) bindings[62]
            , (android.widget.Space) bindings[63]
            , (android.widget.Space) bindings[64]
            , (android.widget.Space) bindings[65]
            );
        // Slot 0 is always the root itself, so this cast requires the layout's root element to be
        // a LayerCalendarPageView.
        this.boundView0 = (de.syreren.views.layer.views.LayerCalendarPageView) bindings[0];
        // Clears the marker tag that mapBindings read from the inflated layout, leaving the view's
        // tag free.
        this.boundView0.setTag(null);
        // Stores this binding on the root view so the library can later find the binding from the
        // view.
        setRootTag(root);
        // Requests the first full bind; until that pass runs, every property counts as stale.
        invalidateAll();
    }

    /**
     * Assigns bit 25 alone instead of OR-ing it in. Every mask in executeBindings includes
     * 0x3000000, so this single bit makes all 24 properties re-read and pushed on the next pass.
     */
    @Override
    public void invalidateAll() {
        // Uses the same lock as the change handlers and executeBindings, which all read or write
        // mDirtyFlags.
        synchronized(this) {
                mDirtyFlags = 0x2000000L;
        }
        // Schedules executeBindings to run later rather than inside this call, so further requests
        // made before it runs share that one pass.
        requestRebind();
    }

    /**
     * Returns true whenever any dirty bit is set. That includes the all-ones start value and the
     * bit-25 value left by the constructor. executeBindings zeroes the flags, so after a pass this
     * returns false until something changes again.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes the generic setter to setData only for BR.data; any other id returns false and
     * changes nothing. A non-null value of another type throws at the cast, while null passes
     * through and clears the view model.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((de.syreren.views.layer.views.LayerCalendarPageViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable de.syreren.views.layer.views.LayerCalendarPageViewModel Data) {
        // The field is written before the dirty bit is set, so a rebind triggered by that bit
        // always sees the new view model.
        this.mData = Data;
        synchronized(this) {
            // Bit 24 is part of every property mask. Swapping the view model therefore re-reads
            // all 24 observables from the new one and moves each listener over to it.
            mDirtyFlags |= 0x1000000L;
        }
        // Tells listeners of this binding's own data property about the change; the rebind is
        // requested separately on the next line.
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    /**
     * Called when an observable registered under localFieldId reports a change; the id is the
     * first argument of the matching updateRegistration call in executeBindings. The boolean
     * result tells the library whether to schedule a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Each cast matches the observable type registered under that id in
                // executeBindings; pairing an id with the wrong handler would fail at the cast.
                return onChangeDataMonthFormat((de.syreren.utils.ObservableDeltaField<java.text.SimpleDateFormat>) object, fieldId);
            case 1 :
                return onChangeDataFirstDayOfWeek((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeDataMonthFontColor((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeDataInactiveMonthBackgroundColor((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 4 :
                return onChangeDataWeekDayFontColor((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeDataFireCalendarAction((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function3<java.util.Calendar, de.syreren.layers.subLayer.CalendarLayer.CalendarItem, java.lang.Integer, kotlin.Unit>>) object, fieldId);
            case 6 :
                return onChangeDataLineColor((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 7 :
                return onChangeDataWeekDayFont((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeDataSelectionEvent((de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.util.Calendar, java.lang.Integer, kotlin.Unit>>) object, fieldId);
            case 9 :
                return onChangeDataShowMonth((de.syreren.utils.ObservableDeltaBoolean) object, fieldId);
            case 10 :
                return onChangeDataFontSize((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 11 :
                return onChangeDataActiveMonthFontColor((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 12 :
                return onChangeDataPageDate((de.syreren.utils.ObservableDeltaField<java.util.Calendar>) object, fieldId);
            case 13 :
                return onChangeDataFont((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 14 :
                return onChangeDataDarkHighlightFontColor((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 15 :
                return onChangeDataSelectedDate((de.syreren.utils.ObservableDeltaField<java.util.Calendar>) object, fieldId);
            case 16 :
                return onChangeDataInactiveMonthFontColor((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 17 :
                return onChangeDataItemsByDate((de.syreren.utils.ObservableDeltaField<java.util.Map<java.lang.String, java.util.List<de.syreren.layers.subLayer.CalendarLayer.CalendarItem>>>) object, fieldId);
            case 18 :
                return onChangeDataLightHighlightFontColor((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 19 :
                return onChangeDataActiveMonthBackgroundColor((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 20 :
                return onChangeDataLightHighlightColor((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 21 :
                return onChangeDataMonthFontSize((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
            case 22 :
                return onChangeDataDarkHighlightColor((de.syreren.utils.ObservableDeltaField<java.lang.Integer>) object, fieldId);
            case 23 :
                return onChangeDataMonthFont((de.syreren.utils.ObservableDeltaField<java.lang.String>) object, fieldId);
        }
        // Reached for any id without a case; returning false means no bit is set and no rebind is
        // requested.
        return false;
    }
    /**
     * Reacts only to BR._all, a notification that the whole observable changed, and then sets bit
     * 0 (0x1). A notification carrying any other fieldId returns false, so the month format is not
     * refreshed for it.
     */
    private boolean onChangeDataMonthFormat(de.syreren.utils.ObservableDeltaField<java.text.SimpleDateFormat> DataMonthFormat, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 1 (0x2). On the next pass executeBindings re-reads firstDayOfWeek and calls
     * setFirstDayOfWeek, leaving the other 23 properties untouched.
     */
    private boolean onChangeDataFirstDayOfWeek(de.syreren.utils.ObservableDeltaField<java.lang.String> DataFirstDayOfWeek, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 2 (0x4) for monthFontColor, which is held as a String rather than an Integer and passed
     * to setMonthFontColor unchanged.
     */
    private boolean onChangeDataMonthFontColor(de.syreren.utils.ObservableDeltaField<java.lang.String> DataMonthFontColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 3 (0x8), selected by the mask 0x3000008 that guards the inactive-month background color.
     */
    private boolean onChangeDataInactiveMonthBackgroundColor(de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataInactiveMonthBackgroundColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 4 (0x10), selected by the mask 0x3000010 for weekDayFontColor in both phases of
     * executeBindings.
     */
    private boolean onChangeDataWeekDayFontColor(de.syreren.utils.ObservableDeltaField<java.lang.String> DataWeekDayFontColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 5 (0x20) for the three-argument callback; when set, the next pass passes the callback
     * currently held by the observable to setFireCalendarAction.
     */
    private boolean onChangeDataFireCalendarAction(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function3<java.util.Calendar, de.syreren.layers.subLayer.CalendarLayer.CalendarItem, java.lang.Integer, kotlin.Unit>> DataFireCalendarAction, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 6 (0x40) for lineColor, an Integer passed to setLineColor.
     */
    private boolean onChangeDataLineColor(de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataLineColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 7 (0x80) for weekDayFont, held as a String.
     */
    private boolean onChangeDataWeekDayFont(de.syreren.utils.ObservableDeltaField<java.lang.String> DataWeekDayFont, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 8 (0x100) for the two-argument selection callback.
     */
    private boolean onChangeDataSelectionEvent(de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.util.Calendar, java.lang.Integer, kotlin.Unit>> DataSelectionEvent, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 9 (0x200). showMonth is an ObservableDeltaBoolean, so executeBindings reads it into a
     * primitive boolean.
     */
    private boolean onChangeDataShowMonth(de.syreren.utils.ObservableDeltaBoolean DataShowMonth, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 10 (0x400); fontSize is held as a String.
     */
    private boolean onChangeDataFontSize(de.syreren.utils.ObservableDeltaField<java.lang.String> DataFontSize, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 11 (0x800) for activeMonthFontColor.
     */
    private boolean onChangeDataActiveMonthFontColor(de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataActiveMonthFontColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 12 (0x1000, which is 1 << 12), matching the mask 0x3001000 that guards pageDate in
     * executeBindings.
     */
    private boolean onChangeDataPageDate(de.syreren.utils.ObservableDeltaField<java.util.Calendar> DataPageDate, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 13 (0x2000) for font.
     */
    private boolean onChangeDataFont(de.syreren.utils.ObservableDeltaField<java.lang.String> DataFont, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 14 (0x4000) for darkHighlightFontColor.
     */
    private boolean onChangeDataDarkHighlightFontColor(de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataDarkHighlightFontColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 15 (0x8000) for selectedDate, a Calendar.
     */
    private boolean onChangeDataSelectedDate(de.syreren.utils.ObservableDeltaField<java.util.Calendar> DataSelectedDate, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 16 (0x10000) for inactiveMonthFontColor.
     */
    private boolean onChangeDataInactiveMonthFontColor(de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataInactiveMonthFontColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 17 (0x20000) for the map from String keys to lists of CalendarItem.
     */
    private boolean onChangeDataItemsByDate(de.syreren.utils.ObservableDeltaField<java.util.Map<java.lang.String, java.util.List<de.syreren.layers.subLayer.CalendarLayer.CalendarItem>>> DataItemsByDate, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 18 (0x40000) for lightHighlightFontColor.
     */
    private boolean onChangeDataLightHighlightFontColor(de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataLightHighlightFontColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 19 (0x80000) for activeMonthBackgroundColor.
     */
    private boolean onChangeDataActiveMonthBackgroundColor(de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataActiveMonthBackgroundColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 20 (0x100000) for lightHighlightColor.
     */
    private boolean onChangeDataLightHighlightColor(de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataLightHighlightColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 21 (0x200000) for monthFontSize, held as a String.
     */
    private boolean onChangeDataMonthFontSize(de.syreren.utils.ObservableDeltaField<java.lang.String> DataMonthFontSize, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 22 (0x400000) for darkHighlightColor.
     */
    private boolean onChangeDataDarkHighlightColor(de.syreren.utils.ObservableDeltaField<java.lang.Integer> DataDarkHighlightColor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 23 (0x800000) is the highest property bit. A new property would need bit 24 or above,
     * which setData and invalidateAll already use, so those two bits and every mask that includes
     * them would have to move.
     */
    private boolean onChangeDataMonthFont(de.syreren.utils.ObservableDeltaField<java.lang.String> DataMonthFont, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Works in two phases. First, for each property whose own bit or bit 24/25 is set, it
     * re-registers the observable and reads its value. Then it calls the root view setter for each
     * such property. Properties whose bits are clear are neither read nor pushed.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the same lock the handlers use. A change that arrives
        // during this pass sets a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so the whole pass uses one view model even if setData runs
        // meanwhile; it may be null.
        de.syreren.views.layer.views.LayerCalendarPageViewModel data = mData;
        // Every local starts as null (false for showMonth). With no view model, or with a null
        // observable, the setters below therefore receive null or false.
        de.syreren.utils.ObservableDeltaField<java.text.SimpleDateFormat> dataMonthFormat = null;
        java.text.SimpleDateFormat dataMonthFormatGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataFirstDayOfWeek = null;
        java.lang.String dataFirstDayOfWeekGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataMonthFontColor = null;
        java.lang.String dataMonthFontColorGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> dataInactiveMonthBackgroundColor = null;
        java.lang.Integer dataInactiveMonthBackgroundColorGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataWeekDayFontColor = null;
        java.lang.String dataWeekDayFontColorGet = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function3<java.util.Calendar, de.syreren.layers.subLayer.CalendarLayer.CalendarItem, java.lang.Integer, kotlin.Unit>> dataFireCalendarAction = null;
        kotlin.jvm.functions.Function3<java.util.Calendar, de.syreren.layers.subLayer.CalendarLayer.CalendarItem, java.lang.Integer, kotlin.Unit> dataFireCalendarActionGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> dataLineColor = null;
        java.lang.Integer dataLineColorGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataWeekDayFont = null;
        java.lang.String dataWeekDayFontGet = null;
        de.syreren.utils.ObservableDeltaField<kotlin.jvm.functions.Function2<java.util.Calendar, java.lang.Integer, kotlin.Unit>> dataSelectionEvent = null;
        kotlin.jvm.functions.Function2<java.util.Calendar, java.lang.Integer, kotlin.Unit> dataSelectionEventGet = null;
        de.syreren.utils.ObservableDeltaBoolean dataShowMonth = null;
        boolean dataShowMonthGet = false;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataFontSize = null;
        java.lang.String dataFontSizeGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> dataActiveMonthFontColor = null;
        java.lang.Integer dataActiveMonthFontColorGet = null;
        de.syreren.utils.ObservableDeltaField<java.util.Calendar> dataPageDate = null;
        java.util.Calendar dataPageDateGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataFont = null;
        java.lang.String dataFontGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> dataDarkHighlightFontColor = null;
        java.lang.Integer dataDarkHighlightFontColorGet = null;
        de.syreren.utils.ObservableDeltaField<java.util.Calendar> dataSelectedDate = null;
        java.util.Calendar dataSelectedDateGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> dataInactiveMonthFontColor = null;
        java.lang.Integer dataInactiveMonthFontColorGet = null;
        de.syreren.utils.ObservableDeltaField<java.util.Map<java.lang.String, java.util.List<de.syreren.layers.subLayer.CalendarLayer.CalendarItem>>> dataItemsByDate = null;
        java.util.Map<java.lang.String, java.util.List<de.syreren.layers.subLayer.CalendarLayer.CalendarItem>> dataItemsByDateGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> dataLightHighlightFontColor = null;
        java.lang.Integer dataLightHighlightFontColorGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> dataActiveMonthBackgroundColor = null;
        java.lang.Integer dataActiveMonthBackgroundColorGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> dataLightHighlightColor = null;
        java.lang.Integer dataLightHighlightColorGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataMonthFontSize = null;
        java.lang.String dataMonthFontSizeGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.Integer> dataDarkHighlightColor = null;
        java.lang.Integer dataDarkHighlightColorGet = null;
        de.syreren.utils.ObservableDeltaField<java.lang.String> dataMonthFont = null;
        java.lang.String dataMonthFontGet = null;

        // 0x3ffffff covers bits 0 to 25. If none is set, nothing is read, and since each setter
        // mask lies inside it, no setter runs either.
        if ((dirtyFlags & 0x3ffffffL) != 0) {


            // Example: after setData the flags hold 0x1000000, and 0x1000000 & 0x3000001 is
            // non-zero, so monthFormat is re-read; a change to lineColor alone (0x40) would skip
            // this block.
            if ((dirtyFlags & 0x3000001L) != 0) {
                    if (data != null) {
                        // read data.monthFormat
                        dataMonthFormat = data.getMonthFormat();
                    }
                    // Registers a listener on the current observable under id 0 and drops whatever
                    // was registered under that id before; passing null only drops the old one.
                    // Without this call, later changes to the observable would never reach
                    // onFieldChange.
                    updateRegistration(0, dataMonthFormat);


                    // A null observable leaves the value null, and that null is then passed to
                    // setMonthFormat.
                    if (dataMonthFormat != null) {
                        // read data.monthFormat.get()
                        dataMonthFormatGet = dataMonthFormat.get();
                    }
            }
            if ((dirtyFlags & 0x3000002L) != 0) {
                    if (data != null) {
                        // read data.firstDayOfWeek
                        dataFirstDayOfWeek = data.getFirstDayOfWeek();
                    }
                    // Same pattern for id 1; each id here must equal the case label in
                    // onFieldChange, or a change would set the wrong bit and refresh the wrong
                    // property.
                    updateRegistration(1, dataFirstDayOfWeek);


                    if (dataFirstDayOfWeek != null) {
                        // read data.firstDayOfWeek.get()
                        dataFirstDayOfWeekGet = dataFirstDayOfWeek.get();
                    }
            }
            if ((dirtyFlags & 0x3000004L) != 0) {
                    if (data != null) {
                        // read data.monthFontColor
                        dataMonthFontColor = data.getMonthFontColor();
                    }
                    // Id 2 ties monthFontColor to the bit 0x4 checked in the mask above.
                    updateRegistration(2, dataMonthFontColor);


                    if (dataMonthFontColor != null) {
                        // read data.monthFontColor.get()
                        dataMonthFontColorGet = dataMonthFontColor.get();
                    }
            }
            if ((dirtyFlags & 0x3000008L) != 0) {
                    if (data != null) {
                        // read data.inactiveMonthBackgroundColor
                        dataInactiveMonthBackgroundColor = data.getInactiveMonthBackgroundColor();
                    }
                    // Id 3, so a change to this observable sets 0x8 through
                    // onChangeDataInactiveMonthBackgroundColor.
                    updateRegistration(3, dataInactiveMonthBackgroundColor);


                    if (dataInactiveMonthBackgroundColor != null) {
                        // read data.inactiveMonthBackgroundColor.get()
                        dataInactiveMonthBackgroundColorGet = dataInactiveMonthBackgroundColor.get();
                    }
            }
            if ((dirtyFlags & 0x3000010L) != 0) {
                    if (data != null) {
                        // read data.weekDayFontColor
                        dataWeekDayFontColor = data.getWeekDayFontColor();
                    }
                    updateRegistration(4, dataWeekDayFontColor);


                    if (dataWeekDayFontColor != null) {
                        // read data.weekDayFontColor.get()
                        dataWeekDayFontColorGet = dataWeekDayFontColor.get();
                    }
            }
            if ((dirtyFlags & 0x3000020L) != 0) {
                    if (data != null) {
                        // read data.fireCalendarAction
                        dataFireCalendarAction = data.getFireCalendarAction();
                    }
                    // The listener sits on the observable, not on the function it holds, so a new
                    // callback is noticed only when the observable reports BR._all.
                    updateRegistration(5, dataFireCalendarAction);


                    if (dataFireCalendarAction != null) {
                        // read data.fireCalendarAction.get()
                        dataFireCalendarActionGet = dataFireCalendarAction.get();
                    }
            }
            if ((dirtyFlags & 0x3000040L) != 0) {
                    if (data != null) {
                        // read data.lineColor
                        dataLineColor = data.getLineColor();
                    }
                    updateRegistration(6, dataLineColor);


                    if (dataLineColor != null) {
                        // read data.lineColor.get()
                        dataLineColorGet = dataLineColor.get();
                    }
            }
            if ((dirtyFlags & 0x3000080L) != 0) {
                    if (data != null) {
                        // read data.weekDayFont
                        dataWeekDayFont = data.getWeekDayFont();
                    }
                    updateRegistration(7, dataWeekDayFont);


                    if (dataWeekDayFont != null) {
                        // read data.weekDayFont.get()
                        dataWeekDayFontGet = dataWeekDayFont.get();
                    }
            }
            if ((dirtyFlags & 0x3000100L) != 0) {
                    if (data != null) {
                        // read data.selectionEvent
                        dataSelectionEvent = data.getSelectionEvent();
                    }
                    // Id 8 for selectionEvent; like fireCalendarAction, the callback is re-read
                    // only when bit 8 or bit 24/25 is set.
                    updateRegistration(8, dataSelectionEvent);


                    if (dataSelectionEvent != null) {
                        // read data.selectionEvent.get()
                        dataSelectionEventGet = dataSelectionEvent.get();
                    }
            }
            if ((dirtyFlags & 0x3000200L) != 0) {
                    if (data != null) {
                        // read data.showMonth
                        dataShowMonth = data.getShowMonth();
                    }
                    // Id 9; when showMonth or the view model is null, dataShowMonthGet keeps its
                    // false default.
                    updateRegistration(9, dataShowMonth);


                    if (dataShowMonth != null) {
                        // read data.showMonth.get()
                        dataShowMonthGet = dataShowMonth.get();
                    }
            }
            if ((dirtyFlags & 0x3000400L) != 0) {
                    if (data != null) {
                        // read data.fontSize
                        dataFontSize = data.getFontSize();
                    }
                    updateRegistration(10, dataFontSize);


                    if (dataFontSize != null) {
                        // read data.fontSize.get()
                        dataFontSizeGet = dataFontSize.get();
                    }
            }
            if ((dirtyFlags & 0x3000800L) != 0) {
                    if (data != null) {
                        // read data.activeMonthFontColor
                        dataActiveMonthFontColor = data.getActiveMonthFontColor();
                    }
                    updateRegistration(11, dataActiveMonthFontColor);


                    if (dataActiveMonthFontColor != null) {
                        // read data.activeMonthFontColor.get()
                        dataActiveMonthFontColorGet = dataActiveMonthFontColor.get();
                    }
            }
            if ((dirtyFlags & 0x3001000L) != 0) {
                    if (data != null) {
                        // read data.pageDate
                        dataPageDate = data.getPageDate();
                    }
                    // Id 12 registers pageDate; the Calendar read below is handed straight to
                    // setPageDate.
                    updateRegistration(12, dataPageDate);


                    if (dataPageDate != null) {
                        // read data.pageDate.get()
                        dataPageDateGet = dataPageDate.get();
                    }
            }
            if ((dirtyFlags & 0x3002000L) != 0) {
                    if (data != null) {
                        // read data.font
                        dataFont = data.getFont();
                    }
                    updateRegistration(13, dataFont);


                    if (dataFont != null) {
                        // read data.font.get()
                        dataFontGet = dataFont.get();
                    }
            }
            if ((dirtyFlags & 0x3004000L) != 0) {
                    if (data != null) {
                        // read data.darkHighlightFontColor
                        dataDarkHighlightFontColor = data.getDarkHighlightFontColor();
                    }
                    updateRegistration(14, dataDarkHighlightFontColor);


                    if (dataDarkHighlightFontColor != null) {
                        // read data.darkHighlightFontColor.get()
                        dataDarkHighlightFontColorGet = dataDarkHighlightFontColor.get();
                    }
            }
            if ((dirtyFlags & 0x3008000L) != 0) {
                    if (data != null) {
                        // read data.selectedDate
                        dataSelectedDate = data.getSelectedDate();
                    }
                    updateRegistration(15, dataSelectedDate);


                    if (dataSelectedDate != null) {
                        // read data.selectedDate.get()
                        dataSelectedDateGet = dataSelectedDate.get();
                    }
            }
            if ((dirtyFlags & 0x3010000L) != 0) {
                    if (data != null) {
                        // read data.inactiveMonthFontColor
                        dataInactiveMonthFontColor = data.getInactiveMonthFontColor();
                    }
                    updateRegistration(16, dataInactiveMonthFontColor);


                    if (dataInactiveMonthFontColor != null) {
                        // read data.inactiveMonthFontColor.get()
                        dataInactiveMonthFontColorGet = dataInactiveMonthFontColor.get();
                    }
            }
            if ((dirtyFlags & 0x3020000L) != 0) {
                    if (data != null) {
                        // read data.itemsByDate
                        dataItemsByDate = data.getItemsByDate();
                    }
                    // Id 17 tracks the itemsByDate observable, which sets 0x20000 on change.
                    updateRegistration(17, dataItemsByDate);


                    if (dataItemsByDate != null) {
                        // read data.itemsByDate.get()
                        dataItemsByDateGet = dataItemsByDate.get();
                    }
            }
            if ((dirtyFlags & 0x3040000L) != 0) {
                    if (data != null) {
                        // read data.lightHighlightFontColor
                        dataLightHighlightFontColor = data.getLightHighlightFontColor();
                    }
                    updateRegistration(18, dataLightHighlightFontColor);


                    if (dataLightHighlightFontColor != null) {
                        // read data.lightHighlightFontColor.get()
                        dataLightHighlightFontColorGet = dataLightHighlightFontColor.get();
                    }
            }
            if ((dirtyFlags & 0x3080000L) != 0) {
                    if (data != null) {
                        // read data.activeMonthBackgroundColor
                        dataActiveMonthBackgroundColor = data.getActiveMonthBackgroundColor();
                    }
                    updateRegistration(19, dataActiveMonthBackgroundColor);


                    if (dataActiveMonthBackgroundColor != null) {
                        // read data.activeMonthBackgroundColor.get()
                        dataActiveMonthBackgroundColorGet = dataActiveMonthBackgroundColor.get();
                    }
            }
            if ((dirtyFlags & 0x3100000L) != 0) {
                    if (data != null) {
                        // read data.lightHighlightColor
                        dataLightHighlightColor = data.getLightHighlightColor();
                    }
                    updateRegistration(20, dataLightHighlightColor);


                    if (dataLightHighlightColor != null) {
                        // read data.lightHighlightColor.get()
                        dataLightHighlightColorGet = dataLightHighlightColor.get();
                    }
            }
            if ((dirtyFlags & 0x3200000L) != 0) {
                    if (data != null) {
                        // read data.monthFontSize
                        dataMonthFontSize = data.getMonthFontSize();
                    }
                    updateRegistration(21, dataMonthFontSize);


                    if (dataMonthFontSize != null) {
                        // read data.monthFontSize.get()
                        dataMonthFontSizeGet = dataMonthFontSize.get();
                    }
            }
            if ((dirtyFlags & 0x3400000L) != 0) {
                    if (data != null) {
                        // read data.darkHighlightColor
                        dataDarkHighlightColor = data.getDarkHighlightColor();
                    }
                    updateRegistration(22, dataDarkHighlightColor);


                    if (dataDarkHighlightColor != null) {
                        // read data.darkHighlightColor.get()
                        dataDarkHighlightColorGet = dataDarkHighlightColor.get();
                    }
            }
            if ((dirtyFlags & 0x3800000L) != 0) {
                    if (data != null) {
                        // read data.monthFont
                        dataMonthFont = data.getMonthFont();
                    }
                    // Id 23 is the last registration; ids 0 to 23 are each used exactly once in
                    // this method.
                    updateRegistration(23, dataMonthFont);


                    if (dataMonthFont != null) {
                        // read data.monthFont.get()
                        dataMonthFontGet = dataMonthFont.get();
                    }
            }
        }
        // The setters run after all reads and outside the outer check. Each uses the same mask as
        // its read block, so a setter runs only when its value was just read and never receives a
        // default from a skipped read.
        if ((dirtyFlags & 0x3000002L) != 0) {

            this.boundView0.setFirstDayOfWeek(dataFirstDayOfWeekGet);
        }
        if ((dirtyFlags & 0x3002000L) != 0) {

            this.boundView0.setFont(dataFontGet);
        }
        if ((dirtyFlags & 0x3000400L) != 0) {

            this.boundView0.setFontSize(dataFontSizeGet);
        }
        // Setter order does not follow bit order: monthFont (bit 23) is applied right after
        // fontSize (bit 10).
        if ((dirtyFlags & 0x3800000L) != 0) {

            this.boundView0.setMonthFont(dataMonthFontGet);
        }
        if ((dirtyFlags & 0x3000004L) != 0) {

            this.boundView0.setMonthFontColor(dataMonthFontColorGet);
        }
        if ((dirtyFlags & 0x3000080L) != 0) {

            this.boundView0.setWeekDayFont(dataWeekDayFontGet);
        }
        if ((dirtyFlags & 0x3000010L) != 0) {

            this.boundView0.setWeekDayFontColor(dataWeekDayFontColorGet);
        }
        if ((dirtyFlags & 0x3200000L) != 0) {

            this.boundView0.setMonthFontSize(dataMonthFontSizeGet);
        }
        if ((dirtyFlags & 0x3400000L) != 0) {

            this.boundView0.setDarkHighlightColor(dataDarkHighlightColorGet);
        }
        if ((dirtyFlags & 0x3004000L) != 0) {

            this.boundView0.setDarkHighlightFontColor(dataDarkHighlightFontColorGet);
        }
        if ((dirtyFlags & 0x3100000L) != 0) {

            this.boundView0.setLightHighlightColor(dataLightHighlightColorGet);
        }
        if ((dirtyFlags & 0x3040000L) != 0) {

            this.boundView0.setLightHighlightFontColor(dataLightHighlightFontColorGet);
        }
        if ((dirtyFlags & 0x3080000L) != 0) {

            this.boundView0.setActiveMonthBackgroundColor(dataActiveMonthBackgroundColorGet);
        }
        if ((dirtyFlags & 0x3000800L) != 0) {

            this.boundView0.setActiveMonthFontColor(dataActiveMonthFontColorGet);
        }
        if ((dirtyFlags & 0x3000008L) != 0) {

            this.boundView0.setInactiveMonthBackgroundColor(dataInactiveMonthBackgroundColorGet);
        }
        if ((dirtyFlags & 0x3010000L) != 0) {

            this.boundView0.setInactiveMonthFontColor(dataInactiveMonthFontColorGet);
        }
        if ((dirtyFlags & 0x3000040L) != 0) {

            this.boundView0.setLineColor(dataLineColorGet);
        }
        // The last setters run in this order: monthFormat, showMonth, pageDate, itemsByDate,
        // selectedDate, then the two callbacks. When several properties change in one pass, the
        // styling setters above have already run, and moving blocks changes that sequence.
        if ((dirtyFlags & 0x3000001L) != 0) {

            this.boundView0.setMonthFormat(dataMonthFormatGet);
        }
        if ((dirtyFlags & 0x3000200L) != 0) {

            // Receives false rather than null when showMonth or the view model is missing.
            this.boundView0.setShowMonth(dataShowMonthGet);
        }
        if ((dirtyFlags & 0x3001000L) != 0) {

            this.boundView0.setPageDate(dataPageDateGet);
        }
        // In a pass where both changed, itemsByDate reaches the view before selectedDate.
        if ((dirtyFlags & 0x3020000L) != 0) {

            this.boundView0.setItemsByDate(dataItemsByDateGet);
        }
        if ((dirtyFlags & 0x3008000L) != 0) {

            this.boundView0.setSelectedDate(dataSelectedDateGet);
        }
        // The callbacks are pushed last; a null observable or view model passes null here.
        if ((dirtyFlags & 0x3000020L) != 0) {

            this.boundView0.setFireCalendarAction(dataFireCalendarActionGet);
        }
        if ((dirtyFlags & 0x3000100L) != 0) {

            this.boundView0.setSelectionEvent(dataSelectionEventGet);
        }
    }
}
