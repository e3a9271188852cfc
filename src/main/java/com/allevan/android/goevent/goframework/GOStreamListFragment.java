/*
 * Base list for a stream backed by a Cursor loader, driven by the swipe-refresh callbacks of its
 * superclass. onShowLoading, onShowData and onShowError record a LoadState and restart the loader,
 * and onLoadFinished maps that state onto the StatefulView and swaps the cursor into the adapter.
 * Success and error toasts are shown at once while the fragment is active and not paused;
 * otherwise they are stored in pendingToastType and shown later by onResume or onFragmentActive.
 */
package com.allevan.android.goevent.goframework;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;

public abstract class GOStreamListFragment extends GOSwipeRefreshFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	public static final String BUNDLE_EXTRA_NB_NEW_ITEMS = "com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS";

	/**
	 * Maps each load phase to the StatefulView state used when a finished load has no rows.
	 */
	private enum LoadState
	{
		NONE(StatefulView.STATE_CONTENT), LOADING(StatefulView.STATE_LOADING), ERROR(StatefulView.STATE_ERROR);

		private int code;

		LoadState(int code)
		{
			this.code = code;
		}

		private int getCode()
		{
			return code;
		}
	}

	/**
	 * Once a load has completed, onShowLoading stops restarting the loader.
	 */
	private boolean loadFinished = false;

	private LoadState mState = LoadState.NONE;
	/**
	 * 0 means no toast is waiting, 1 a success toast for pendingNewItems, and -1 an error toast.
	 */
	private int pendingToastType = 0;
	private int pendingNewItems = 0;
	/**
	 * Set by setCount and added to the first visible position after a cursor swap, so the rows on
	 * screen stay in place when new items are inserted above them.
	 */
	private int selectionOffset = 0;

	@Override
	protected boolean isFragmentRetained()
	{
		return true;
	}

	protected abstract StatefulView getStatefulView();

	protected abstract ListView getListView();

	protected abstract CursorAdapter getAdapter();

	protected abstract int getLoaderId();

	protected abstract String getSuccessText(int nbNewItems);

	protected abstract String getErrorText();

	private void showSuccessToast(int nbNewItems)
	{
		GCToastUtils.showShortToast(getContext(), getSuccessText(nbNewItems), "DEFAULT_BACKGROUND");
	}

	private void showErrorToast()
	{
		GCToastUtils.showShortToast(getContext(), getErrorText(), "ERROR_DEFAULT");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Reset before the superclass runs, so a recreated activity gets a fresh loading pass from
		// onShowLoading.
		loadFinished = false;

		super.onActivityCreated(savedInstanceState);


	}


	@Override
	public void onFragmentActive()
	{
		super.onFragmentActive();

		if (isActive() && !mPaused)
		{
			if (pendingToastType == 1)
			{
				showSuccessToast(pendingNewItems);
				pendingToastType = 0;
			}
			else if (pendingToastType == -1)
			{
				showErrorToast();
				pendingToastType = 0;
			}
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		loadFinished = true;
		StatefulView statefulView = getStatefulView();
		ListView listView = getListView();
		if (statefulView != null && listView != null)
		{

			if (data == null || data.getCount() == 0)
			{
				// With no rows, NONE shows the empty state, while LOADING and ERROR show their own
				// states.
				statefulView.setState(LoadState.NONE.equals(mState) ? StatefulView.STATE_EMPTY : mState.getCode());
				listView.setVisibility(View.GONE);
			}
			else
			{
				// When rows exist after an error, the old content stays on screen and the error is
				// reported by a toast, shown now or left pending.
				if (LoadState.ERROR.equals(mState))
				{
					if (isActive() && !mPaused)
					{
						showErrorToast();
					}
					else
					{
						pendingToastType = -1;
					}
				}
				// The state goes back to NONE after a load with rows, so a later empty load shows
				// the empty view.
				mState = LoadState.NONE;

				statefulView.setState(StatefulView.STATE_CONTENT);
				listView.setVisibility(View.VISIBLE);
			}
		}

		CursorAdapter adapter = getAdapter();
		if (adapter != null)
		{
			// The count is read before the swap, so the position is adjusted only when the list
			// already had rows. For example, with first visible position 2 and selectionOffset 3,
			// the list moves to position 5.
			int count = adapter.getCount();
			adapter.swapCursor(data);
			if (count != 0 && listView != null)
				listView.setSelection(listView.getFirstVisiblePosition() + selectionOffset);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		getAdapter().swapCursor(null);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Unlike onFragmentActive, this path does not check mPaused, because the fragment is
		// resuming.
		if (isActive())
		{
			if (pendingToastType == 1)
			{
				showSuccessToast(pendingNewItems);
				pendingToastType = 0;
			}
			else if (pendingToastType == -1)
			{
				showErrorToast();
				pendingToastType = 0;
			}
		}
	}


	@Override
	protected void onShowData(boolean initialLoad, Bundle args)
	{
		super.onShowData(initialLoad, args);
		if (initialLoad && getActivity() != null)
		{
			mState = LoadState.NONE;
			// The new-item count is passed on to the loader in its arguments, and a success toast
			// reports it.
			if (args.containsKey(BUNDLE_EXTRA_NB_NEW_ITEMS))
			{
				int nbNewItems = args.getInt(BUNDLE_EXTRA_NB_NEW_ITEMS);
				if (isActive() && !mPaused)
				{
					showSuccessToast(nbNewItems);
				}
				else
				{
					pendingNewItems = nbNewItems;
					pendingToastType = 1;
				}

				Bundle ret = new Bundle();
				ret.putInt(BUNDLE_EXTRA_NB_NEW_ITEMS, nbNewItems);

				getActivity().getLoaderManager().restartLoader(getLoaderId(), ret, this);
			}
			else
			{
				getActivity().getLoaderManager().restartLoader(getLoaderId(), Bundle.EMPTY, this);
			}
		}
	}

	@Override
	protected void onShowError(boolean initialLoad, Bundle args)
	{
		super.onShowError(initialLoad, args);
		if (initialLoad && getActivity() != null)
		{
			// Errors flagged as coming from activity creation do not switch to the error state, so
			// the loader then shows the empty view or existing content.
			if (!args.getBoolean("com.allevan.android.goevent.activity.fragment.ON_ACTIVITY_CREATED"))
			{
				mState = LoadState.ERROR;
			}

			getActivity().getLoaderManager().restartLoader(getLoaderId(), Bundle.EMPTY, this);
		}
	}

	@Override
	protected void onShowLoading(boolean initialLoad, Bundle args)
	{
		super.onShowLoading(initialLoad, args);
		if (!loadFinished && initialLoad && getActivity() != null)
		{
			mState = LoadState.LOADING;
			getActivity().getLoaderManager().restartLoader(getLoaderId(), Bundle.EMPTY, this);
		}
	}

	public void setCount(int count)
	{
		selectionOffset = count;
	}
}
