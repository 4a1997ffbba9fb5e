// Stand-in for RangeDatePicker (com.savvi.rangedatepicker), written from the app's calls.
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A scrolling list of months from a first to a last date. Tapping a day selects it and tells the
 * listener; days outside the range can't be chosen.
 */
public class CalendarPickerView extends RecyclerView {

    public enum SelectionMode {
        /**
         * This stub's enum has only SINGLE, while the library's SelectionMode also offers MULTIPLE
         * and RANGE.
         */
        SINGLE
    }

    /** Told when the user selects or unselects a day. */
    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    private final List<Calendar> months = new ArrayList<>();
    private final List<Date> selectedDates = new ArrayList<>();
    private Calendar minDate;
    private Calendar maxDate;
    private SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private OnDateSelectedListener listener;
    private final MonthAdapter adapter = new MonthAdapter();

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    /** Shows the months from minDate up to maxDate (excluded), titled with monthNameFormat. */
    public FluentInitializer init(Date minDate, Date maxDate, SimpleDateFormat monthNameFormat) {
        if (minDate == null || maxDate == null || !minDate.before(maxDate)) {
            throw new IllegalArgumentException("minDate must be before maxDate");
        }
        this.minDate = startOfDay(minDate);
        this.maxDate = startOfDay(maxDate);
        this.monthNameFormat = monthNameFormat;
        selectedDates.clear();
        months.clear();
        Calendar month = startOfDay(minDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = startOfDay(maxDate);
        last.add(Calendar.MILLISECOND, -1);
        while (!month.after(last)) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }
        adapter.notifyDataSetChanged();
        return new FluentInitializer();
    }

    public class FluentInitializer {

        public FluentInitializer inMode(SelectionMode mode) {
            selectionMode = mode;
            return this;
        }

        /** Selects the dates and scrolls to the first of them. */
        public FluentInitializer withSelectedDates(Collection<Date> dates) {
            if (dates != null) {
                // With several dates in SINGLE mode, this stub silently keeps only the last
                // selectable one, whereas the library throws IllegalArgumentException for multiple
                // selected dates in SINGLE mode.
                for (Date date : dates) selectDate(date);
            }
            return this;
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public List<Date> getSelectedDates() {
        return new ArrayList<>(selectedDates);
    }

    /** Selects a date in range and scrolls to its month; false when it is out of range. */
    public boolean selectDate(Date date) {
        // A null or out-of-range date gives false in this stub and nothing happens, unlike the
        // library, whose selectDate throws IllegalArgumentException for a null date or one outside
        // the initialised range.
        if (date == null || !isSelectable(startOfDay(date))) return false;
        applySelection(startOfDay(date).getTime());
        int index = monthIndexOf(date);
        if (index >= 0) scrollToPosition(index);
        return true;
    }

    private void applySelection(Date day) {
        if (selectionMode == SelectionMode.SINGLE) selectedDates.clear();
        if (!selectedDates.contains(day)) selectedDates.add(day);
        adapter.notifyDataSetChanged();
    }

    private void onDayTapped(Date day) {
        if (!isSelectable(startOfDay(day))) return;
        applySelection(day);
        if (listener != null) listener.onDateSelected(day);
    }

    private boolean isSelectable(Calendar day) {
        return minDate != null && !day.before(minDate) && day.before(maxDate);
    }

    private int monthIndexOf(Date date) {
        Calendar c = startOfDay(date);
        for (int i = 0; i < months.size(); i++) {
            Calendar m = months.get(i);
            if (m.get(Calendar.YEAR) == c.get(Calendar.YEAR) && m.get(Calendar.MONTH) == c.get(Calendar.MONTH)) return i;
        }
        return -1;
    }

    private static Calendar startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class MonthAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MonthView view = new MonthView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MonthView) holder.itemView).setMonth(months.get(position));
        }

        @Override
        public int getItemCount() {
            return months.size();
        }
    }

    /** One month: its title, the weekday names and a grid of days. */
    private class MonthView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Calendar month;
        private final GestureDetector detector;

        MonthView(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    Date day = dayAt(e.getX(), e.getY());
                    if (day != null) onDayTapped(day);
                    return day != null;
                }
            });
        }

        void setMonth(Calendar month) {
            this.month = month;
            requestLayout();
            invalidate();
        }

        private float titleHeight() {
            return dp(40f);
        }

        private float headerHeight() {
            return dp(24f);
        }

        private float cellHeight() {
            return dp(44f);
        }

        /** Column (0-6) of the first day of the month. */
        private int firstColumn() {
            int first = month.getFirstDayOfWeek();
            return (month.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
        }

        private int rows() {
            int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            return (firstColumn() + days + 6) / 7;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = month == null ? 0 : (int) (titleHeight() + headerHeight() + rows() * cellHeight());
            setMeasuredDimension(width, height);
        }

        private Date dayAt(float x, float y) {
            if (month == null) return null;
            float top = titleHeight() + headerHeight();
            if (y < top) return null;
            int row = (int) ((y - top) / cellHeight());
            int col = (int) (x / (getWidth() / 7f));
            int day = row * 7 + col - firstColumn() + 1;
            if (col < 0 || col > 6 || day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) return null;
            Calendar c = (Calendar) month.clone();
            c.set(Calendar.DAY_OF_MONTH, day);
            return c.getTime();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return detector.onTouchEvent(event) || super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (month == null) return;
            float cellWidth = getWidth() / 7f;
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(dp(16f));
            paint.setColor(Color.BLACK);
            canvas.drawText(monthNameFormat.format(month.getTime()), getWidth() / 2f, titleHeight() * 0.65f, paint);

            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextSize(dp(12f));
            paint.setColor(Color.GRAY);
            SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.getDefault());
            Calendar c = (Calendar) month.clone();
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            for (int col = 0; col < 7; col++) {
                canvas.drawText(weekday.format(c.getTime()), cellWidth * (col + 0.5f), titleHeight() + headerHeight() * 0.7f, paint);
                c.add(Calendar.DAY_OF_MONTH, 1);
            }

            Calendar today = startOfDay(new Date());
            int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            paint.setTextSize(dp(15f));
            Calendar day = (Calendar) month.clone();
            for (int d = 1; d <= days; d++) {
                day.set(Calendar.DAY_OF_MONTH, d);
                int index = firstColumn() + d - 1;
                float cx = cellWidth * (index % 7 + 0.5f);
                float cy = titleHeight() + headerHeight() + cellHeight() * (index / 7 + 0.5f);
                boolean selected = selectedDates.contains(day.getTime());
                if (selected) {
                    paint.setColor(Color.rgb(33, 150, 243));
                    canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight()) * 0.42f, paint);
                }
                if (selected) {
                    paint.setColor(Color.WHITE);
                } else if (!isSelectable(day)) {
                    paint.setColor(Color.LTGRAY);
                } else if (day.equals(today)) {
                    paint.setColor(Color.rgb(33, 150, 243));
                } else {
                    paint.setColor(Color.BLACK);
                }
                paint.setTypeface(day.equals(today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                canvas.drawText(String.valueOf(d), cx, cy + dp(5f), paint);
            }
        }
    }
}
