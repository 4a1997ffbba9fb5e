/*
 * Wires six tappable views of the Kanban screen to the fragment's single onClickView handler, so
 * that method must tell them apart by the view it receives. The constructor looks up each view in
 * the source layout, keeps it in a field and attaches a Butter Knife DebouncingOnClickListener,
 * which ignores a tap that arrives before the previous one has been handled. unbind clears the
 * fragment reference and every listener, and may be called only once.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vn.com.cyretro.tms.R;

public final class ProjectKanBanFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null here marks the bindings as already
   * cleared.
   */
  private ProjectKanBanFragment target;

  private View view2131363315;

  private View view2131362454;

  private View view2131362571;

  private View view2131363290;

  private View view2131362599;

  private View view2131362610;

  @UiThread
  public ProjectKanBanFragment_ViewBinding(final ProjectKanBanFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, using the handler name in the string
    // for its message, so every id looked up in this constructor must exist in the fragment's
    // layout.
    view = Utils.findRequiredView(source, R.id.ln_view_search, "method 'onClickView'");
    view2131363315 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageClose, "method 'onClickView'");
    view2131362454 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivAdd, "method 'onClickView'");
    view2131362571 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.imgKanban, "method 'onClickView'");
    view2131363290 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClickView'");
    view2131362599 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onClickView'");
    view2131362610 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView(v);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call fails fast instead of calling setOnClickListener on fields that are
    // already null.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131363315.setOnClickListener(null);
    view2131363315 = null;
    view2131362454.setOnClickListener(null);
    view2131362454 = null;
    view2131362571.setOnClickListener(null);
    view2131362571 = null;
    view2131363290.setOnClickListener(null);
    view2131363290 = null;
    view2131362599.setOnClickListener(null);
    view2131362599 = null;
    view2131362610.setOnClickListener(null);
    view2131362610 = null;
  }
}
