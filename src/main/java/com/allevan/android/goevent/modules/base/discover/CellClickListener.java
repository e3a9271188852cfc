/*
 * Turns a click on a discover cell into a call to the adapter's cell listener, passing the model
 * at the position stored in the view's tag.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.view.View;

import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.Model;

class CellClickListener implements View.OnClickListener {
	final DiscoverAdapter adapter;

	CellClickListener(DiscoverAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		if (adapter.cellListener != null) {
			// The tag must hold the model's index in adapter.models; a model that is not a
			// CellModel is ignored.
			Integer tag = (Integer) view.getTag();

			Model model = adapter.models.get(tag);
			if (model != null && model instanceof CellModel) {
				adapter.cellListener.onCLick((CellModel) model);
			}
		}
	}
}
