/*
 * Turns a tap on the delete-project row into a call to the fragment's deleteProject, which takes
 * no argument, and undoes that link on unbind.
 */
package vn.com.cyretro.tms.viewcontroller.main.projects.userinproject;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vn.com.cyretro.tms.R;

public final class UserInProjectFragment_ViewBinding implements Unbinder {
  private UserInProjectFragment target;

  private View view2131362891;

  @UiThread
  public UserInProjectFragment_ViewBinding(final UserInProjectFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.lnDeleteProject, "method 'deleteProject'");
    view2131362891 = view;
    // The debouncing listener drops a tap that arrives before the previous one has been handled on
    // the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteProject();
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131362891.setOnClickListener(null);
    view2131362891 = null;
  }
}
