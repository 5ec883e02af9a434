/*
 * Declares the binding type for the layer_calendar_page layout: one final field per view it
 * exposes and the LayerCalendarPageViewModel it is bound to. Static inflate and bind methods
 * create an instance, either by inflating the layout or by mapping a view that is already
 * inflated, and resolve to the concrete subclass for R.layout.layer_calendar_page. The views are
 * handed over once, in the constructor, and never change; only mData changes, through the
 * subclass's setData.
 */
package de.syreren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.syreren.R;
import de.syreren.views.layer.views.LayerCalendarPageViewModel;

/**
 * Abstract because setData and the work of applying the model to the views are left to a subclass;
 * callers hold this type.
 */
public abstract class LayerCalendarPageBinding extends ViewDataBinding {
  /**
   * calendarDay1 to calendarDay7 are TextViews; with calendarMonth they are the eight TextViews of
   * this layout.
   */
  @NonNull
  public final TextView calendarDay1;

  @NonNull
  public final TextView calendarDay2;

  @NonNull
  public final TextView calendarDay3;

  @NonNull
  public final TextView calendarDay4;

  @NonNull
  public final TextView calendarDay5;

  @NonNull
  public final TextView calendarDay6;

  @NonNull
  public final TextView calendarDay7;

  /**
   * A plain View, unlike the TextViews around it.
   */
  @NonNull
  public final View calendarDayContainer;

  @NonNull
  public final TextView calendarMonth;

  /**
   * day00 to day56 carry two-digit suffixes, the first digit 0 to 5 and the second 0 to 6, giving
   * 42 fields indexed by the two digits, e.g. day34 has digits 3 and 4.
   */
  @NonNull
  public final View day00;

  @NonNull
  public final View day01;

  @NonNull
  public final View day02;

  @NonNull
  public final View day03;

  @NonNull
  public final View day04;

  @NonNull
  public final View day05;

  @NonNull
  public final View day06;

  @NonNull
  public final View day10;

  @NonNull
  public final View day11;

  @NonNull
  public final View day12;

  @NonNull
  public final View day13;

  @NonNull
  public final View day14;

  @NonNull
  public final View day15;

  @NonNull
  public final View day16;

  @NonNull
  public final View day20;

  @NonNull
  public final View day21;

  @NonNull
  public final View day22;

  @NonNull
  public final View day23;

  @NonNull
  public final View day24;

  @NonNull
  public final View day25;

  @NonNull
  public final View day26;

  @NonNull
  public final View day30;

  @NonNull
  public final View day31;

  @NonNull
  public final View day32;

  @NonNull
  public final View day33;

  @NonNull
  public final View day34;

  @NonNull
  public final View day35;

  @NonNull
  public final View day36;

  @NonNull
  public final View day40;

  @NonNull
  public final View day41;

  @NonNull
  public final View day42;

  @NonNull
  public final View day43;

  @NonNull
  public final View day44;

  @NonNull
  public final View day45;

  @NonNull
  public final View day46;

  @NonNull
  public final View day50;

  @NonNull
  public final View day51;

  @NonNull
  public final View day52;

  @NonNull
  public final View day53;

  @NonNull
  public final View day54;

  @NonNull
  public final View day55;

  @NonNull
  public final View day56;

  /**
   * selected00 to selected56 use the same two-digit indexing as the day fields, so selectedRC
   * pairs with dayRC for each of the 42 combinations.
   */
  @NonNull
  public final View selected00;

  @NonNull
  public final View selected01;

  @NonNull
  public final View selected02;

  @NonNull
  public final View selected03;

  @NonNull
  public final View selected04;

  @NonNull
  public final View selected05;

  @NonNull
  public final View selected06;

  @NonNull
  public final View selected10;

  @NonNull
  public final View selected11;

  @NonNull
  public final View selected12;

  @NonNull
  public final View selected13;

  @NonNull
  public final View selected14;

  @NonNull
  public final View selected15;

  @NonNull
  public final View selected16;

  @NonNull
  public final View selected20;

  @NonNull
  public final View selected21;

  @NonNull
  public final View selected22;

  @NonNull
  public final View selected23;

  @NonNull
  public final View selected24;

  @NonNull
  public final View selected25;

  @NonNull
  public final View selected26;

  @NonNull
  public final View selected30;

  @NonNull
  public final View selected31;

  @NonNull
  public final View selected32;

  @NonNull
  public final View selected33;

  @NonNull
  public final View selected34;

  @NonNull
  public final View selected35;

  @NonNull
  public final View selected36;

  @NonNull
  public final View selected40;

  @NonNull
  public final View selected41;

  @NonNull
  public final View selected42;

  @NonNull
  public final View selected43;

  @NonNull
  public final View selected44;

  @NonNull
  public final View selected45;

  @NonNull
  public final View selected46;

  @NonNull
  public final View selected50;

  @NonNull
  public final View selected51;

  @NonNull
  public final View selected52;

  @NonNull
  public final View selected53;

  @NonNull
  public final View selected54;

  @NonNull
  public final View selected55;

  @NonNull
  public final View selected56;

  /**
   * Fourteen Space fields; space4, space5, space6 and space7 come with h and v suffixed variants
   * as named.
   */
  @NonNull
  public final Space space0;

  @NonNull
  public final Space space1;

  @NonNull
  public final Space space2;

  @NonNull
  public final Space space3;

  @NonNull
  public final Space space4;

  @NonNull
  public final Space space4h;

  @NonNull
  public final Space space4v;

  @NonNull
  public final Space space5;

  @NonNull
  public final Space space5h;

  @NonNull
  public final Space space5v;

  @NonNull
  public final Space space6;

  @NonNull
  public final Space space6h;

  @NonNull
  public final Space space7;

  @NonNull
  public final Space space7h;

  @Bindable
  protected LayerCalendarPageViewModel mData;

  /**
   * All view parameters are positional and many share the type View, so two swapped arguments
   * still compile yet put the wrong view in a field.
   */
  protected LayerCalendarPageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView calendarDay1, TextView calendarDay2, TextView calendarDay3, TextView calendarDay4,
      TextView calendarDay5, TextView calendarDay6, TextView calendarDay7,
      View calendarDayContainer, TextView calendarMonth, View day00, View day01, View day02,
      View day03, View day04, View day05, View day06, View day10, View day11, View day12,
      View day13, View day14, View day15, View day16, View day20, View day21, View day22,
      View day23, View day24, View day25, View day26, View day30, View day31, View day32,
      View day33, View day34, View day35, View day36, View day40, View day41, View day42,
      View day43, View day44, View day45, View day46, View day50, View day51, View day52,
      View day53, View day54, View day55, View day56, View selected00, View selected01,
      View selected02, View selected03, View selected04, View selected05, View selected06,
      View selected10, View selected11, View selected12, View selected13, View selected14,
      View selected15, View selected16, View selected20, View selected21, View selected22,
      View selected23, View selected24, View selected25, View selected26, View selected30,
      View selected31, View selected32, View selected33, View selected34, View selected35,
      View selected36, View selected40, View selected41, View selected42, View selected43,
      View selected44, View selected45, View selected46, View selected50, View selected51,
      View selected52, View selected53, View selected54, View selected55, View selected56,
      Space space0, Space space1, Space space2, Space space3, Space space4, Space space4h,
      Space space4v, Space space5, Space space5h, Space space5v, Space space6, Space space6h,
      Space space7, Space space7h) {
    // _localFieldCount sets how many observer slots the base class keeps for model members.
    super(_bindingComponent, _root, _localFieldCount);
    this.calendarDay1 = calendarDay1;
    this.calendarDay2 = calendarDay2;
    this.calendarDay3 = calendarDay3;
    this.calendarDay4 = calendarDay4;
    this.calendarDay5 = calendarDay5;
    this.calendarDay6 = calendarDay6;
    this.calendarDay7 = calendarDay7;
    this.calendarDayContainer = calendarDayContainer;
    this.calendarMonth = calendarMonth;
    this.day00 = day00;
    this.day01 = day01;
    this.day02 = day02;
    this.day03 = day03;
    this.day04 = day04;
    this.day05 = day05;
    this.day06 = day06;
    this.day10 = day10;
    this.day11 = day11;
    this.day12 = day12;
    this.day13 = day13;
    this.day14 = day14;
    this.day15 = day15;
    this.day16 = day16;
    this.day20 = day20;
    this.day21 = day21;
    this.day22 = day22;
    this.day23 = day23;
    this.day24 = day24;
    this.day25 = day25;
    this.day26 = day26;
    this.day30 = day30;
    this.day31 = day31;
    this.day32 = day32;
    this.day33 = day33;
    this.day34 = day34;
    this.day35 = day35;
    this.day36 = day36;
    this.day40 = day40;
    this.day41 = day41;
    this.day42 = day42;
    this.day43 = day43;
    this.day44 = day44;
    this.day45 = day45;
    this.day46 = day46;
    this.day50 = day50;
    this.day51 = day51;
    this.day52 = day52;
    this.day53 = day53;
    this.day54 = day54;
    this.day55 = day55;
    this.day56 = day56;
    this.selected00 = selected00;
    this.selected01 = selected01;
    this.selected02 = selected02;
    this.selected03 = selected03;
    this.selected04 = selected04;
    this.selected05 = selected05;
    this.selected06 = selected06;
    this.selected10 = selected10;
    this.selected11 = selected11;
    this.selected12 = selected12;
    this.selected13 = selected13;
    this.selected14 = selected14;
    this.selected15 = selected15;
    this.selected16 = selected16;
    this.selected20 = selected20;
    this.selected21 = selected21;
    this.selected22 = selected22;
    this.selected23 = selected23;
    this.selected24 = selected24;
    this.selected25 = selected25;
    this.selected26 = selected26;
    this.selected30 = selected30;
    this.selected31 = selected31;
    this.selected32 = selected32;
    this.selected33 = selected33;
    this.selected34 = selected34;
    this.selected35 = selected35;
    this.selected36 = selected36;
    this.selected40 = selected40;
    this.selected41 = selected41;
    this.selected42 = selected42;
    this.selected43 = selected43;
    this.selected44 = selected44;
    this.selected45 = selected45;
    this.selected46 = selected46;
    this.selected50 = selected50;
    this.selected51 = selected51;
    this.selected52 = selected52;
    this.selected53 = selected53;
    this.selected54 = selected54;
    this.selected55 = selected55;
    this.selected56 = selected56;
    this.space0 = space0;
    this.space1 = space1;
    this.space2 = space2;
    this.space3 = space3;
    this.space4 = space4;
    this.space4h = space4h;
    this.space4v = space4v;
    this.space5 = space5;
    this.space5h = space5h;
    this.space5v = space5v;
    this.space6 = space6;
    this.space6h = space6h;
    this.space7 = space7;
    this.space7h = space7h;
  }

  /**
   * Abstract, so the subclass decides how storing a model schedules the views' update.
   */
  public abstract void setData(@Nullable LayerCalendarPageViewModel Data);

  @Nullable
  public LayerCalendarPageViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerCalendarPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; with attachToRoot false, root only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayerCalendarPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id selects which binding class the library instantiates, so the result can be
    // returned as this type.
    return ViewDataBinding.<LayerCalendarPageBinding>inflateInternal(inflater, R.layout.layer_calendar_page, root, attachToRoot, component);
  }

  @NonNull
  public static LayerCalendarPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayerCalendarPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes null as parent and false for attaching, so the new root has no layout parameters from
    // a parent.
    return ViewDataBinding.<LayerCalendarPageBinding>inflateInternal(inflater, R.layout.layer_calendar_page, null, false, component);
  }

  @NonNull
  public static LayerCalendarPageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayerCalendarPageBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast depends on the layout id resolving to a subclass of this type.
    return (LayerCalendarPageBinding)bind(component, view, R.layout.layer_calendar_page);
  }
}
