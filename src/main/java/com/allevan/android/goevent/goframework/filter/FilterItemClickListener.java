/*
 * Handles a tap on a filter picker row: records the tapped item as current in the fragment's
 * filter list, returns that list to the calling activity, and closes it.
 */
package com.allevan.android.goevent.goframework.filter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class FilterItemClickListener implements View.OnClickListener {
    final GOFilterPickerFragment.FilterAdapter.ViewHolder holder;

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        GOFilterPickerItem item = holder.adapter.items.get(holder.getAdapterPosition());
        GOFilterList filterList = holder.adapter.fragment.filterList;
        if(filterList != null) {
            // Set before the list goes into the intent, so the result carries the new selection.
            filterList.setCurrentItem(item);
        }

        intent.putExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST", holder.adapter.fragment.filterList);
        Activity activity = holder.adapter.fragment.getActivity();
        if(activity != null) {
            // -1 is Activity.RESULT_OK, so the caller sees a successful pick.
            activity.setResult(-1, intent);
        }

        Activity finishingActivity = holder.adapter.fragment.getActivity();
        if(finishingActivity != null) {
            finishingActivity.finish();
        }
    }

    FilterItemClickListener(GOFilterPickerFragment.FilterAdapter.ViewHolder holder) {
        this.holder = holder;
    }
}
