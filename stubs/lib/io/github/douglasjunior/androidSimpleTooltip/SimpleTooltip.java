// Stand-in for SimpleTooltip (io.github.douglasjunior.androidSimpleTooltip), written from the app's calls.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A tooltip in a PopupWindow beside an anchor view: the content layout with an arrow pointing
 * at the anchor. gravity says on which side of the anchor it stands (TOP, BOTTOM, START/LEFT,
 * END/RIGHT).
 */
public class SimpleTooltip {

    private final PopupWindow popup;
    private final View anchorView;
    private final View contentView;
    private final int gravity;
    private final boolean animated;

    private SimpleTooltip(Builder builder) {
        this.anchorView = builder.anchorView;
        this.gravity = builder.gravity;
        this.animated = builder.animated;
        Context context = builder.context;
        contentView = LayoutInflater.from(context).inflate(builder.contentLayout, null, false);

        boolean vertical = gravity == Gravity.TOP || gravity == Gravity.BOTTOM;
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        ArrowView arrow = new ArrowView(context, builder.arrowColor, gravity);
        ViewGroup.LayoutParams arrowParams = vertical
                ? new LinearLayout.LayoutParams((int) builder.arrowWidth, (int) builder.arrowHeight)
                : new LinearLayout.LayoutParams((int) builder.arrowHeight, (int) builder.arrowWidth);
        // The arrow sits on the side of the content that faces the anchor.
        boolean arrowFirst = gravity == Gravity.BOTTOM || gravity == Gravity.END || gravity == Gravity.RIGHT;
        if (arrowFirst) container.addView(arrow, arrowParams);
        container.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!arrowFirst) container.addView(arrow, arrowParams);

        popup = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, builder.focusable || builder.modal);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        popup.setClippingEnabled(true);
        // Here animated only sets a window enter/exit animation style, whereas the library's
        // animated option runs a repeating animation that moves the tooltip back and forth towards
        // the anchor.
        if (animated) popup.setAnimationStyle(android.R.style.Animation_Dialog);
        final boolean dismissOnInside = builder.dismissOnInsideTouch;
        final boolean dismissOnOutside = builder.dismissOnOutsideTouch;
        final boolean modal = builder.modal;
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
                    if (dismissOnOutside) dismiss();
                    return modal || dismissOnOutside;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP && dismissOnInside) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) contentView.findViewById(id);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    /** Shows the tooltip beside the anchor once the anchor is laid out. */
    public void show() {
        if (anchorView == null) return;
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (anchorView.getWindowToken() == null) return;
                View root = popup.getContentView();
                int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                root.measure(unspecified, unspecified);
                int w = root.getMeasuredWidth();
                int h = root.getMeasuredHeight();
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                int centerX = location[0] + anchorView.getWidth() / 2;
                int centerY = location[1] + anchorView.getHeight() / 2;
                int x;
                int y;
                if (gravity == Gravity.TOP) {
                    x = centerX - w / 2;
                    y = location[1] - h;
                } else if (gravity == Gravity.START || gravity == Gravity.LEFT) {
                    x = location[0] - w;
                    y = centerY - h / 2;
                } else if (gravity == Gravity.END || gravity == Gravity.RIGHT) {
                    x = location[0] + anchorView.getWidth();
                    y = centerY - h / 2;
                } else {
                    x = centerX - w / 2;
                    y = location[1] + anchorView.getHeight();
                }
                popup.showAtLocation(anchorView.getRootView(), Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
            }
        });
    }

    public void dismiss() {
        if (popup.isShowing()) popup.dismiss();
    }

    /** A triangle pointing from the tooltip towards the anchor. */
    private static class ArrowView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final int gravity;

        ArrowView(Context context, int color, int gravity) {
            super(context);
            this.gravity = gravity;
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            path.reset();
            if (gravity == Gravity.TOP) {
                path.moveTo(0, 0);
                path.lineTo(w, 0);
                path.lineTo(w / 2, h);
            } else if (gravity == Gravity.START || gravity == Gravity.LEFT) {
                path.moveTo(0, 0);
                path.lineTo(w, h / 2);
                path.lineTo(0, h);
            } else if (gravity == Gravity.END || gravity == Gravity.RIGHT) {
                path.moveTo(w, 0);
                path.lineTo(0, h / 2);
                path.lineTo(w, h);
            } else {
                path.moveTo(0, h);
                path.lineTo(w / 2, 0);
                path.lineTo(w, h);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    public static class Builder {

        private final Context context;
        private View anchorView;
        private int gravity = Gravity.BOTTOM;
        private float arrowWidth = 30f;
        private float arrowHeight = 15f;
        private int arrowColor = Color.BLACK;
        private int contentLayout;
        private boolean modal;
        private boolean animated;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private boolean focusable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder arrowWidth(float width) {
            this.arrowWidth = width;
            return this;
        }

        public Builder arrowHeight(float height) {
            this.arrowHeight = height;
            return this;
        }

        public Builder arrowColor(int color) {
            this.arrowColor = color;
            return this;
        }

        /** The content layout; textViewId names its text view, reached through findViewById. */
        public Builder contentView(int layoutRes, int textViewId) {
            // This stub ignores textViewId, whereas the library keeps it as the text view that
            // receives the tooltip's text.
            this.contentLayout = layoutRes;
            return this;
        }

        public Builder modal(boolean modal) {
            this.modal = modal;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        public Builder focusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public SimpleTooltip build() {
            if (anchorView == null) throw new IllegalArgumentException("Anchor view not specified.");
            return new SimpleTooltip(this);
        }
    }
}
