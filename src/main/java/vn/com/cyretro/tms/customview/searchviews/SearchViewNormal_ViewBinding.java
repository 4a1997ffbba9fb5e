/*
 * Connects the ivClear view inside a SearchViewNormal to that view's onClickClear method through a
 * debounced click listener, and removes that connection again when unbind is called.
 */
package vn.com.cyretro.tms.customview.searchviews;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vn.com.cyretro.tms.R;

public final class SearchViewNormal_ViewBinding implements Unbinder {
  private SearchViewNormal target;

  /**
   * Holds the ivClear view so that unbind can detach its listener.
   */
  private View view7f0a02b8;

  @UiThread
  public SearchViewNormal_ViewBinding(SearchViewNormal target) {
    this(target, target);
  }

  @UiThread
  public SearchViewNormal_ViewBinding(final SearchViewNormal target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivClear, "method 'onClickClear'");
    view7f0a02b8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClear();
      }
    });
  }

  @Override
  public void unbind() {
    // Unbinding works only once, because target is cleared first and a second call finds it null
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener drops the anonymous listener's hold on target.
    view7f0a02b8.setOnClickListener(null);
    view7f0a02b8 = null;
  }
}
