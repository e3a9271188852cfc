/*
 * Handles a tap on the date picker by its mode: in timetable mode it reports the selected day to
 * the picker's listener, and in month mode it opens a freshly built date picker dialog and logs a
 * metrics event, or dismisses the dialog if it is already visible.
 */
package com.allevan.android.goevent.goframework.widget;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

import java.util.Date;

class DatePickerClickListener implements View.OnClickListener {
	final GODatePickerView picker;

	DatePickerClickListener(GODatePickerView picker) {
		this.picker = picker;
	}

	@Override
      public void onClick(View view) {
		// A selectedPosition of -1 means no day is chosen, so the timetable listener receives
		// null.
		Date day = (picker.selectedPosition != -1 ? picker.dayAdapter.getItem(picker.selectedPosition).date : null);
		switch (picker.pickerMode) {
			case Timetable:
				picker.listener.onTimelineSelected(day);
				break;
			case Month: {
				// A dialog that exists but is hidden is discarded and rebuilt rather than shown
				// again.
				if (picker.datePickerDialog == null || !picker.datePickerDialog.isVisible()) {
					
					picker.datePickerDialog = null;
					picker.createDatePickerDialog();
					
					FragmentManager fm = ((AppCompatActivity) picker.getContext()).getSupportFragmentManager();
					picker.datePickerDialog.show(fm, "DatePicker");
					
					GOMetricsManager.from(picker.getContext()).sendEvent("feature_month", "month_clic", null, null);
				} else {
					picker.datePickerDialog.dismiss();
				}
				break;
			}
		}
	}
}
