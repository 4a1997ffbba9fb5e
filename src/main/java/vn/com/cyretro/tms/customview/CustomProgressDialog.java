/*
 * A ProgressDialog with its own layout that shows either a spinner or a check image with a
 * message, and can switch to a done state that closes itself. The five-argument constructor sets
 * up the window, shows the dialog and installs the progress_dialog layout. setMessage and
 * showDoneStatus then swap the spinner for the animated check image. After the one-second delay,
 * cancel runs the cancel listener given to the constructor, followed by the optional DoneListener.
 */
package vn.com.cyretro.tms.customview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import vn.com.cyretro.tms.R;

public class CustomProgressDialog extends ProgressDialog {
    /**
     * Set only by the five-argument constructor; setMessage loads its animation with it.
     */
    private Context mContext;
    private DoneListener doneListener;

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }
    /**
     * Expects the progress_dialog layout, which only the five-argument constructor installs. A
     * null or empty message changes nothing, so the spinner stays visible.
     */
    @Override
    public void setMessage(CharSequence message) {
        if(message!=null&&message.length()>0) {
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.anim_done);
            findViewById(R.id.checkiamge).setVisibility(View.VISIBLE);
            findViewById(R.id.rlProgress).setVisibility(View.GONE);
            findViewById(R.id.checkiamge).startAnimation(anim);
            TextView tv = (TextView) findViewById(R.id.message);
            tv.setText(message);
            tv.invalidate();
        }
    }

    public void showDoneStatus(){
        try {
            setMessage("Thành công");
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the dialog was dismissed during the delay, neither cancel nor the
                        // DoneListener runs.
                        if(isShowing()) {
                            cancel();
                            if(doneListener!=null){
                                doneListener.onDone();
                            }
                        }
                    }catch (Exception err){
                        Log.e("CustomProgressDialog",err.getMessage());
                    }
                }
            }, 1000);
        }catch (Exception ex){
            Log.e("CustomProgressDialog",ex.getMessage());
        }
    }
    public CustomProgressDialog(Context context, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context);
        try {
            mContext = context;
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestWindowFeature must come before show, which creates the window content;
            // otherwise the framework throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setCancelable(cancelable);
            setOnCancelListener(cancelListener);
            this.getWindow().getAttributes().gravity = Gravity.CENTER;
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.dimAmount = 0.2f;
            getWindow().setAttributes(lp);
            setCanceledOnTouchOutside(cancelable);
            setCancelable(cancelable);
            // show triggers ProgressDialog's onCreate, which installs its own layout, and the
            // setContentView call that follows replaces it with progress_dialog.
            show();
            setContentView(R.layout.progress_dialog);
            // A non-empty message opens straight in the done look, with the check image and text
            // but no animation; otherwise only the spinner shows.
            if(message!=null&&message.length()!=0) {
                findViewById(R.id.rlProgress).setVisibility(View.GONE);
                findViewById(R.id.checkiamge).setVisibility(View.VISIBLE);
                TextView tvMessage = (TextView) findViewById(R.id.message);
                tvMessage.setText(message);
            }else{
                findViewById(R.id.rlProgress).setVisibility(View.VISIBLE);
                findViewById(R.id.checkiamge).setVisibility(View.GONE);
            }
        }catch (Exception e){
            Log.e("CustomProgressDialog",e.getMessage());
        }
    }

    public interface DoneListener{
    public void onDone();
    }

    public DoneListener getDoneListener() {
        return doneListener;
    }

    public void setDoneListener(DoneListener doneListener) {
        this.doneListener = doneListener;
    }
}
