/*
 * Gives typed access to the layer_youtube layout. The static inflate and bind methods create a
 * binding for that layout. The binding exposes the layout's YouTubePlayerView as video and holds a
 * LayerYouTubeViewModel in mData. Subclasses supply setData, which stores the model and schedules
 * the view update.
 */
package de.syreren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import de.syreren.R;
import de.syreren.views.layer.views.LayerYouTubeViewModel;

public abstract class LayerYoutubeBinding extends ViewDataBinding {
  /**
   * The player view with id video, taken from the inflated layout at construction and never
   * reassigned.
   */
  @NonNull
  public final YouTubePlayerView video;

  @Bindable
  protected LayerYouTubeViewModel mData;

  protected LayerYoutubeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      YouTubePlayerView video) {
    super(_bindingComponent, _root, _localFieldCount);
    this.video = video;
  }

  public abstract void setData(@Nullable LayerYouTubeViewModel data);

  @Nullable
  public LayerYouTubeViewModel getData() {
    return mData;
  }

  @NonNull
  public static LayerYoutubeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, then delegates to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerYoutubeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.layer_youtube and returns the binding created for it.
    return ViewDataBinding.<LayerYoutubeBinding>inflateInternal(inflater, R.layout.layer_youtube, root, attachToRoot, component);
  }

  @NonNull
  public static LayerYoutubeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerYoutubeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the new view detached from any hierarchy.
    return ViewDataBinding.<LayerYoutubeBinding>inflateInternal(inflater, R.layout.layer_youtube, null, false, component);
  }

  @NonNull
  public static LayerYoutubeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayerYoutubeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from R.layout.layer_youtube.
    return (LayerYoutubeBinding)bind(component, view, R.layout.layer_youtube);
  }
}
