/*
 * Attaches a debouncing click listener to the due-date screen's close view so taps reach the
 * fragment, and removes that listener on unbind.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter.duedate;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vn.com.cyretro.tms.R;

/**
 * Binds only ivClose, which routes to OnClickBack with the tapped view.
 */
public final class DueDateFragment_ViewBinding implements Unbinder {
  private DueDateFragment target;

  private View view2131362454;

  @UiThread
  public DueDateFragment_ViewBinding(final DueDateFragment target, View source) {
    this.target = target;

    View view;
    // The lookup throws when the layout has no ivClose, so the fragment's layout must contain it.
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'OnClickBack'");
    view2131362454 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickBack(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Only the first unbind succeeds; afterwards target is null and this check throws.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131362454.setOnClickListener(null);
    view2131362454 = null;
  }
}
