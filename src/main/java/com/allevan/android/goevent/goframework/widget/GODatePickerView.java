/*
 * Draws a horizontal bar with a left image button and a RecyclerView row of days. The selection
 * lives in selectedPosition and is drawn by DayAdapter. initDatePicker loads the dates, picks
 * Timetable or Month mode from their count, sets the button's image and description, and selects a
 * day. A tap on a day goes through DayHolder.onClick, onDayClicked and selectDateCell to the
 * listener. In Month mode, the MonthDialogFragment built by createDatePickerDialog calls back
 * onMonthDaySet, which maps the picked calendar day to a festival day; the adapter reads the
 * picker's selection and the dialog reads the picker's adapter.
 */
package com.allevan.android.goevent.goframework.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The date bar of the schedule: a button on the left and a row of the festival's days. Tapping a
 * day selects it and tells the listener. In Timetable mode the button switches between the list
 * and the timeline; in Month mode (festivals longer than a month) it opens a calendar to jump to
 * a day.
 */
public class GODatePickerView extends LinearLayout {

    /**
     * onDayClicked and onMonthDaySet check for a null listener before calling it.
     */
    public interface DatePickerSelectionListener {
        /**
         * A day was tapped; index is its position in the picker.
         */
        void onDateSelected(Date date, int index);

        /**
         * A day was picked in the calendar (Month mode).
         */
        void onMonthDateSelected(Date date, int index);

        /**
         * The left button was tapped in Timetable mode, with the selected day.
         */
        void onTimelineSelected(Date date);
    }

    /**
     * Set by initDatePicker from the number of dates: 31 days give Timetable, 32 give Month.
     */
    public enum PickerMode {
        Timetable,
        Month
    }

    /**
     * Festivals of this many days or more get the Month mode.
     */
    private static final int MONTH_MODE_MIN_DAYS = 32;

    /**
     * Text ids looked up in GOTextManager for the left button's accessibility description.
     */
    private static final int TEXT_SHOW_LIST = 50920;
    private static final int TEXT_SHOW_TIMELINE = 50921;
    private static final int TEXT_PICK_DATE = 50922;

    /**
     * -1 means no day is selected; DayAdapter reads it while binding to draw the selected cell
     * bold and highlighted.
     */
    int selectedPosition = -1;
    /**
     * Built in a field initializer with this, so it exists before the constructor attaches it to
     * dayList.
     */
    final DayAdapter dayAdapter = new DayAdapter(this);
    PickerMode pickerMode = PickerMode.Timetable;
    DatePickerSelectionListener listener;
    /**
     * Assigned by createDatePickerDialog, with its picker already linked.
     */
    DialogFragment datePickerDialog;

    private final ImageView leftButton;
    private final RecyclerView dayList;

    public GODatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(GOColorManager.from(context).getColor("barcontainer_background"));

        int padding = getResources().getDimensionPixelSize(R.dimen.list_cell_padding);
        leftButton = new ImageView(context);
        leftButton.setPadding(padding, padding, padding, padding);
        leftButton.setOnClickListener(new DatePickerClickListener(this));
        addView(leftButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        dayList = new RecyclerView(context);
        dayList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        dayList.setAdapter(dayAdapter);
        // Zero width with weight 1 lets the day row take all the width left after the button.
        addView(dayList, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Shows the days and selects the one of selectedDate (the first day when it is not among
     * them).
     */
    public void initDatePicker(List<DateInfo> dates, DatePickerSelectionListener listener, Date selectedDate) {
        this.listener = listener;
        // setDates also clears the disabled positions, so disableDates must be called again after
        // each initDatePicker.
        dayAdapter.setDates(dates);
        // Example: 31 dates keep Timetable mode and the timeline icon; 32 or more switch to Month,
        // with the month icon and its description.
        pickerMode = dates.size() >= MONTH_MODE_MIN_DAYS ? PickerMode.Month : PickerMode.Timetable;
        if (pickerMode == PickerMode.Month) {
            setLeftButtonDrawable("scheduledatecontainer_month", true);
            leftButton.setContentDescription(GOTextManager.from(getContext()).getString(TEXT_PICK_DATE));
        } else {
            setLeftButtonDrawable("scheduledatecontainer_timeline", true);
            setLeftButtonContentDescription(false);
        }
        int position = selectedDate != null ? indexOfDay(selectedDate) : -1;
        // The wanted day's index when found; otherwise day 0, or -1 when there are no dates, so an
        // empty list leaves nothing selected.
        selectDateCell(position != -1 || dates.isEmpty() ? position : 0);
        // Uses the position just stored; scrollToPosition ignores -1.
        scrollToPosition(selectedPosition);
    }

    /**
     * Selects a day without telling the listener.
     */
    public void selectDateCell(int position) {
        selectedPosition = position;
        // Every cell is rebound, so the previously selected one loses its highlight; the listener
        // is not called.
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * Null when no day is selected.
     */
    public Date getSelectedDate() {
        return selectedPosition != -1 ? dayAdapter.getItem(selectedPosition).date : null;
    }

    /**
     * -1 when no day is selected.
     */
    public int getSelectedDatePosition() {
        return selectedPosition;
    }

    public void scrollToPosition(int position) {
        // Out-of-range positions, -1 included, are ignored instead of being passed to the
        // RecyclerView.
        if (position >= 0 && position < dayAdapter.getItemCount()) {
            dayList.scrollToPosition(position);
        }
    }

    public DateInfo getDateAtPostion(int position) {
        // Throws IndexOutOfBoundsException for a position outside the loaded dates, as
        // ArrayList.get does.
        return dayAdapter.getItem(position);
    }

    /**
     * Greys out these days (positions) and makes them untappable; the others become tappable.
     */
    public void disableDates(List<Integer> positions) {
        // The given list replaces any earlier one; null re-enables every day.
        dayAdapter.setDisabled(positions);
    }

    public void enableLeftButton(boolean enabled) {
        leftButton.setEnabled(enabled);
        // Same 0.4 alpha as a disabled day cell.
        leftButton.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * @param autoColored tints the design image in the bar's text colour (pressed state
     *                    included)
     */
    public void setLeftButtonDrawable(String design, boolean autoColored) {
        leftButton.setImageDrawable(autoColored
                ? new AutoColorDrawableAutoPressed(getContext(), design, "barcontainer_text")
                : GOImageManager.from(getContext()).getDesignDrawable(design));
    }

    /**
     * Says what the button switches to: the list while the timeline shows, else the timeline.
     */
    public void setLeftButtonContentDescription(boolean timelineVisible) {
        leftButton.setContentDescription(GOTextManager.from(getContext())
                .getString(timelineVisible ? TEXT_SHOW_LIST : TEXT_SHOW_TIMELINE));
    }

    /**
     * Builds the Month mode's calendar, limited to the festival's days.
     */
    void createDatePickerDialog() {
        MonthDialogFragment dialog = new MonthDialogFragment();
        // The picker is handed over through a field, not fragment arguments, which is why
        // MonthDialogFragment.onCreate checks it for null.
        dialog.picker = this;
        datePickerDialog = dialog;
    }

    /**
     * A day picked in the calendar: the closest festival day is selected and the listener told.
     */
    void onMonthDaySet(Date day) {
        // GODateManager chooses a festival date for the calendar day, and indexOfDay turns it back
        // into a position; nothing happens when either step finds none.
        Date closest = GODateManager.from(getContext()).getClosestDate(day, dayAdapter.dates);
        int position = closest != null ? indexOfDay(closest) : -1;
        if (position != -1) {
            // Same order as a tap: select, scroll into view, then notify, so getSelectedDate
            // already returns the new day inside the callback.
            selectDateCell(position);
            scrollToPosition(position);
            if (listener != null) {
                listener.onMonthDateSelected(closest, position);
            }
        }
    }

    /**
     * A day tapped in the row.
     */
    void onDayClicked(int position) {
        // The selection is stored before the listener runs, so getSelectedDate and
        // getSelectedDatePosition already report the tapped day.
        selectDateCell(position);
        if (listener != null) {
            listener.onDateSelected(dayAdapter.getItem(position).date, position);
        }
    }

    /**
     * Linear search comparing calendar days with GCDateUtils.isSameDay, so the time of day is
     * ignored; the first matching date wins.
     */
    private int indexOfDay(Date day) {
        for (int i = 0; i < dayAdapter.dates.size(); i++) {
            if (GCDateUtils.isSameDay(dayAdapter.dates.get(i).date, day)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The row of days.
     */
    static class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayHolder> {

        final GODatePickerView picker;
        /**
         * The adapter's own list, filled by copying in setDates, so later changes to the caller's
         * list do not alter the row.
         */
        final List<DateInfo> dates = new ArrayList<>();
        /**
         * Holds positions, not dates, so it only fits the dates it was given for; setDates empties
         * it.
         */
        private final Set<Integer> disabled = new HashSet<>();

        DayAdapter(GODatePickerView picker) {
            this.picker = picker;
        }

        void setDates(List<DateInfo> dates) {
            this.dates.clear();
            this.dates.addAll(dates);
            disabled.clear();
            notifyDataSetChanged();
        }

        void setDisabled(List<Integer> positions) {
            disabled.clear();
            if (positions != null) {
                disabled.addAll(positions);
            }
            notifyDataSetChanged();
        }

        DateInfo getItem(int position) {
            return dates.get(position);
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }

        @NonNull
        @Override
        public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView dayView = new TextView(parent.getContext());
            dayView.setGravity(Gravity.CENTER);
            int padding = parent.getResources().getDimensionPixelSize(R.dimen.list_cell_padding);
            dayView.setPadding(padding, 0, padding, 0);
            // Each cell is as wide as its text and fills the bar's height.
            dayView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new DayHolder(dayView);
        }

        @Override
        public void onBindViewHolder(@NonNull DayHolder holder, int position) {
            Context context = holder.dayView.getContext();
            Date date = dates.get(position).date;
            boolean selected = position == picker.selectedPosition;
            boolean enabled = !disabled.contains(position);

            // Two lines: the weekday in GCDateUtils' EEE format over the day of the month.
            holder.dayView.setText(GCDateUtils.formatDate(context, GCDateUtils.DateFormat.EEE, date) + "\n"
                    + dayOfMonth(date));
            holder.dayView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            GOColorManager colors = GOColorManager.from(context);
            // Selected cells use the filter bar's selected colours; the others use the bar text
            // colour on a transparent background.
            holder.dayView.setTextColor(colors.getColor(selected ? "filterbar_text_selected" : "barcontainer_text"));
            holder.dayView.setBackgroundColor(colors.getColor(selected ? "filterbar_button_selected" : "transparent"));
            holder.dayView.setSelected(selected);
            holder.dayView.setEnabled(enabled);
            holder.dayView.setAlpha(enabled ? 1f : 0.4f);
            // Disabled cells get no click listener, so taps on them never reach onDayClicked.
            holder.dayView.setOnClickListener(enabled ? holder : null);
        }

        /**
         * Day of the month in the default time zone, which Calendar.getInstance uses.
         */
        private static int dayOfMonth(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.get(Calendar.DAY_OF_MONTH);
        }

        class DayHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final TextView dayView;

            DayHolder(TextView dayView) {
                super(dayView);
                this.dayView = dayView;
            }

            @Override
            public void onClick(View view) {
                // The position can be NO_POSITION while the adapter is being updated; such taps
                // are dropped.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    picker.onDayClicked(position);
                }
            }
        }
    }

    /**
     * The Month mode's calendar. It belongs to the picker that built it, so it is not kept when
     * the activity is recreated.
     */
    public static class MonthDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Set only by createDatePickerDialog and not saved, so it is null when the system
         * recreates the fragment.
         */
        GODatePickerView picker;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no picker there are no dates to show: setShowsDialog(false) keeps
            // DialogFragment from calling onCreateDialog, and the fragment removes itself.
            if (picker == null) {
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar selected = Calendar.getInstance();
            Date selectedDate = picker.getSelectedDate();
            // Opens on the selected day, or on the first festival day when none is selected; at
            // least one date must be loaded.
            selected.setTime(selectedDate != null ? selectedDate : picker.dayAdapter.getItem(0).date);
            DatePickerDialog dialog = new DatePickerDialog(requireContext(), this,
                    selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
            // Limits the calendar to the range from the first to the last loaded date.
            dialog.getDatePicker().setMinDate(picker.dayAdapter.getItem(0).date.getTime());
            dialog.getDatePicker().setMaxDate(picker.dayAdapter.getItem(picker.dayAdapter.getItemCount() - 1).date.getTime());
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar day = Calendar.getInstance();
            // clear() zeroes the time fields, so the picked day is at midnight in the default time
            // zone before it is matched.
            day.clear();
            // month is 0-based both as DatePicker reports it and as Calendar.set expects it.
            day.set(year, month, dayOfMonth);
            picker.onMonthDaySet(day.getTime());
        }
    }
}
