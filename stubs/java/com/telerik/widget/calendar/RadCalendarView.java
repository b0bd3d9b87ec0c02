// Stand-in for Telerik's RadCalendarView, which no registry serves: only the members the app
// calls. It shows the week (Monday to Sunday) of the selected date, marks the selected day, puts a
// mark in the event's colour on each day that has events, hands a tapped day to the cell-click
// listener, and shows the previous or next week on a swipe to the right or to the left.
package com.telerik.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telerik.widget.calendar.events.Event;
import com.telerik.widget.calendar.events.EventAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RadCalendarView extends View {

    public interface OnCellClickListener {
        void onCellClick(CalendarCell cell);
    }

    private static final int DAYS = 7;

    private Calendar calendar = Calendar.getInstance();
    private boolean showTitle;
    private List<Long> selectedDates = new ArrayList<Long>();
    /** A day of the week that is shown. */
    private long shownDay = System.currentTimeMillis();
    private float downX;
    private final EventAdapter eventAdapter = new EventAdapter(this);
    private OnCellClickListener onCellClickListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadCalendarView(Context context) {
        this(context, null);
    }

    public RadCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
    }

    /** The stand-in always shows a week, the one mode the app asks for. */
    public void setDisplayMode(CalendarDisplayMode displayMode) {
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        invalidate();
    }

    /** The stand-in always selects a single day, the one mode the app asks for. */
    public void setSelectionMode(CalendarSelectionMode selectionMode) {
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        invalidate();
    }

    /** Every mode here draws at the view's own size. */
    public void setInOriginalSizeForAllModes(boolean inOriginalSize) {
    }

    public EventAdapter getEventAdapter() {
        return eventAdapter;
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.onCellClickListener = listener;
    }

    public List<Long> getSelectedDates() {
        return selectedDates;
    }

    public void setSelectedDates(List<Long> selectedDates) {
        this.selectedDates = new ArrayList<Long>(selectedDates);
        shownDay = selectedDates.isEmpty() ? System.currentTimeMillis() : selectedDates.get(0);
        invalidate();
    }

    /** Midnight of the given day, in this calendar's time zone. */
    private Calendar dayStart(long time) {
        Calendar day = (Calendar) calendar.clone();
        day.setTimeInMillis(time);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** Midnight of the Monday of the week that is shown. */
    private Calendar weekStart() {
        Calendar day = dayStart(shownDay);
        day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) + 5) % DAYS));
        return day;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / (float) DAYS;
        float top = 0;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 5f);
        Calendar day = weekStart();
        if (showTitle) {
            paint.setColor(Color.BLACK);
            String title = new SimpleDateFormat("MMMM yyyy", Locale.FRANCE).format(day.getTime());
            canvas.drawText(title, getWidth() / 2f, paint.getTextSize(), paint);
            top = paint.getTextSize() * 1.3f;
        }
        long selected = selectedDates.isEmpty() ? -1 : dayStart(selectedDates.get(0)).getTimeInMillis();
        for (int i = 0; i < DAYS; i++) {
            long start = day.getTimeInMillis();
            day.add(Calendar.DATE, 1);
            float left = i * cellWidth;
            if (start == selected) {
                paint.setColor(Color.rgb(187, 222, 251));
                canvas.drawRect(left, top, left + cellWidth, getHeight(), paint);
            }
            paint.setColor(Color.BLACK);
            canvas.drawText(new SimpleDateFormat("EEE d", Locale.FRANCE).format(start), left + cellWidth / 2,
                    top + paint.getTextSize(), paint);
            int marks = 0;
            for (Event event : eventAdapter.getEvents()) {
                if (event.getStartDate() >= start && event.getStartDate() < day.getTimeInMillis()) {
                    paint.setColor(event.getEventColor());
                    float x = left + cellWidth / 2 + (marks % 3 - 1) * cellWidth / 4;
                    canvas.drawCircle(x, getHeight() - cellWidth / 8, cellWidth / 10, paint);
                    marks++;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) > getWidth() / 4f) {
            Calendar day = dayStart(shownDay);
            day.add(Calendar.DATE, event.getX() > downX ? -DAYS : DAYS);
            shownDay = day.getTimeInMillis();
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = Math.max(0, Math.min(DAYS - 1, (int) (event.getX() * DAYS / getWidth())));
            Calendar day = weekStart();
            day.add(Calendar.DATE, index);
            if (onCellClickListener != null) {
                onCellClickListener.onCellClick(new CalendarCell(day.getTimeInMillis()));
            }
            performClick();
        }
        return true;
    }
}
