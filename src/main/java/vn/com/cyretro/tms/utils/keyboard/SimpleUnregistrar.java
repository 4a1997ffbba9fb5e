/*
 * Undoes a global-layout listener registration on an activity's root view. Both the activity and
 * the listener are held only through weak references, so this object does not keep either of them
 * alive.
 */
package vn.com.cyretro.tms.utils.keyboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class SimpleUnregistrar implements Unregistrar {

    private WeakReference<Activity> mActivityWeakReference;
    private WeakReference<ViewTreeObserver.OnGlobalLayoutListener> mOnGlobalLayoutListenerWeakReference;

    public SimpleUnregistrar(Activity activity, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        mActivityWeakReference = new WeakReference<>(activity);
        mOnGlobalLayoutListenerWeakReference = new WeakReference<>(onGlobalLayoutListener);
    }

    @Override
    public void unregister() {
        Activity activity = this.mActivityWeakReference.get();
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = this.mOnGlobalLayoutListenerWeakReference.get();

        // If either one was already garbage-collected, removal is skipped. The listener must have
        // been added to the observer of this same root view for the removal to take effect.
        if (activity != null && onGlobalLayoutListener != null) {
            View mChildOfContent = KeyboardVisibilityEvent.getActivityRoot(activity);
            ViewTreeObserver viewTreeObserver = mChildOfContent.getViewTreeObserver();
            viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        // Clearing both references makes any later unregister call a no-op.
        this.mActivityWeakReference.clear();
        this.mOnGlobalLayoutListenerWeakReference.clear();
    }

}
