/*
 * Connects four views in a bottom sheet's layout to that sheet's two click handlers through
 * ButterKnife's debouncing click listener. tvLeft and btLeft both call onClickLeft, and tvRight
 * and btRight both call onClickRight. The constructor looks up each view and keeps a reference to
 * it. unbind uses those references to detach the listeners, then drops them.
 */
package vn.com.cyretro.tms.customview.bottomsheet;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vn.com.cyretro.tms.R;

public class BaseBottomSheet_ViewBinding implements Unbinder {
  private BaseBottomSheet target;

  private View viewLeft;

  private View viewLeftAlt;

  private View viewRight;

  private View viewRightAlt;

  @UiThread
  public BaseBottomSheet_ViewBinding(BaseBottomSheet target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source. The quoted text names the method in
    // that error message.
    view = Utils.findRequiredView(source, R.id.tvLeft, "method 'onClickLeft'");
    viewLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.btLeft, "method 'onClickLeft'");
    viewLeftAlt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRight, "method 'onClickRight'");
    viewRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRight();
      }
    });
    view = Utils.findRequiredView(source, R.id.btRight, "method 'onClickRight'");
    viewRightAlt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRight();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A binding can be cleared only once. Because target is set to null just below, a second call
    // fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The anonymous listeners hold on to the sheet they were built with, so removing them releases
    // that reference.
    viewLeft.setOnClickListener(null);
    viewLeft = null;
    viewLeftAlt.setOnClickListener(null);
    viewLeftAlt = null;
    viewRight.setOnClickListener(null);
    viewRight = null;
    viewRightAlt.setOnClickListener(null);
    viewRightAlt = null;
  }
}
