/*
 * Binds the filter screen's close image, project-filter text and reset text to one handler,
 * onClickCancel, which receives the tapped view and so must branch on it. The constructor attaches
 * a debouncing listener to each view and keeps the view in a field. unbind may run once; it
 * removes those listeners and drops the fragment reference.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.filter;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vn.com.cyretro.tms.R;

public final class ProjectKanBanFilterFragment_ViewBinding implements Unbinder {
  private ProjectKanBanFilterFragment target;

  private View view2131362469;

  private View view2131363730;

  private View view2131363756;

  @UiThread
  public ProjectKanBanFilterFragment_ViewBinding(final ProjectKanBanFilterFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.imageView4, "method 'onClickCancel'");
    view2131362469 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel(v);
      }
    });
    // This view and tvReset reach the same onClickCancel as the close image, each passing itself
    // as the argument.
    view = Utils.findRequiredView(source, R.id.tvProjectFilter, "method 'onClickCancel'");
    view2131363730 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvReset, "method 'onClickCancel'");
    view2131363756 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel(v);
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw.
    this.target = null;

    view2131362469.setOnClickListener(null);
    view2131362469 = null;
    view2131363730.setOnClickListener(null);
    view2131363730 = null;
    view2131363756.setOnClickListener(null);
    view2131363756 = null;
  }
}
