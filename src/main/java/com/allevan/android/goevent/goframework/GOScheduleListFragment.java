/*
 * Base list screen for schedule content: it loads rows through a DataProvider, can narrow them to
 * one tag through a filter picker, can sort them by a chosen order, and can place one banner ad in
 * a list cell. A subclass supplies the sort orders and the tag formatter. onViewCreated calls init
 * with a listener bound to the view, tagFormatterInitialized builds the filter list and passes the
 * formatter to the provider, and initViews wires the sort view, search header and adapter.
 * setItems later replaces the loader with the list, an empty view or an error title. The filter
 * list, sort order and tag are saved in the instance state and read back in onCreate, and the
 * picker's choice returns through onActivityResult.
 */
package com.allevan.android.goevent.goframework;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.filter.GOFilterList;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerButton;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerFragment;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.ads.lne.LneAds;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class GOScheduleListFragment extends GOFragment implements AdapterView.OnItemClickListener, GOSortOrderView.SortOrderChangeListener, LneAds
{
	public static final String ARGS_FILTER_TAG_IDS = "com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS";
	public static final String ARGS_EXCLUDE_TAG_IDS = "com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS";
	public static final String ARGS_RESTRICTED_TAG_IDS = "com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS";

	/**
	 * Holds at most one filter list when built by tagFormatterInitialized; changeMenubar puts a
	 * filter in the menu bar only when there is exactly one.
	 */
	public List<GOFilterList> filters;
	public BaseAdapter mAdapter;
	private GOSortOrderView.GOSortOrderItem selectedSortOrder = null;
	public DataProvider provider;
	protected ListView mListView;
	protected GOSortOrderView mSortOrderView;
	protected GOTagManager.Tag selectedTag = null;
	/**
	 * Filter list from the last picker result; it is assigned here and not read anywhere in this
	 * class.
	 */
	GOFilterList selectedFilter;
	/**
	 * Set when onCreate finds a saved bundle, so tagFormatterInitialized keeps the restored
	 * filters instead of rebuilding them.
	 */
	protected Boolean restoredState = false;
	protected GOFilterPickerButton filterPickerTextView;
	private AbstractScheduleTagFormatter tagFormatter;
	private boolean searchHeaderEnabled;
	protected String emptyViewTitle;
	/**
	 * Starts true so the first displayListViewWithState call shows the loading state; setItems
	 * clears it once data or a failure arrives.
	 */
	protected boolean isLoading = true;
	protected StatefulView mStateFullView;

	// Ads
	protected PublisherAdView mAdView;
	protected View mAdViewCell;
	protected Boolean mAdIsReceived;
	/**
	 * Row offset added to getAdRow in bindAdView; setItems resets it to 0 whenever data arrives.
	 */
	protected int mSmartIndex;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		emptyViewTitle = GOTextManager.from(getContext()).getString(50712);
		// Because the instance is retained across configuration changes, fields such as the
		// formatter, provider and ad view stay set; the saved bundle matters mainly when the
		// fragment is recreated from scratch.
		setRetainInstance(true);
		if (savedInstanceState != null)
		{
			filters = (List<GOFilterList>) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTERS");
			selectedSortOrder = (GOSortOrderView.GOSortOrderItem) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_SORT_ORDER");
			selectedTag = (GOTagManager.Tag) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_TAG");
			// Without this flag, tagFormatterInitialized would replace the filters just restored,
			// and the user's chosen tag would be lost.
			restoredState = true;
		}

			// Reset ad
		mAdIsReceived = false;
		mAdView = null;
		mSmartIndex = 0;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The cast requires the filter list to be serializable; filters may still be null here if
		// the formatter was never initialized.
		outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTERS", (Serializable) filters);
		outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_SORT_ORDER", selectedSortOrder);
		outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_TAG", selectedTag);
	}

	protected void addFilterToMenuBar(final GOFilterList filterList)
	{
		// The button shows the chosen item's text, or the list title when nothing has been chosen
		// yet.
		filterPickerTextView.setText(filterList.getCurrentItem() == null ? filterList.getTitle() : filterList.getCurrentItem().getText());

		final GOFilterList selectedFilterRef = filterList;

		filterPickerTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onFilterClick(selectedFilterRef);
			}
		});

		// The filter button replaces the default logo at the center of the menu bar.
		getMenuBar().setCenterView(filterPickerTextView);
		setDisplayDefaultLogoInMenubar(false);
	}

	protected void changeMenubar()
	{
		// Acts only when a menu bar exists and this fragment is the one currently in the main
		// fragment container, so a fragment in the background does not take over the bar.
		if (getMenuBar() != null && getFragmentManager().findFragmentById(R.id.fragment) == this)
		{
			if (filters != null && filters.size() == 1)
			{
				addFilterToMenuBar(filters.get(0));
			}
		}
	}

	protected abstract void onSelectTagFilter();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		onTagFilterResult(requestCode, resultCode, data);
	}

	public void onTagFilterResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == GOFilterPickerFragment.REQUEST_CODE_FILTER_SELECTOR && data != null)
		{
			GOFilterList receivedFilter = (GOFilterList) data.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST");
			// Replaces the first filter, so filters must already contain one entry; the picker is
			// only reachable from the single filter placed in the menu bar.
			filters.set(0, receivedFilter);
			// The current item may be null when the user picks no tag; the button then falls back
			// to the filter list's title.
			GOTagManager.Tag selectedFilter = (GOTagManager.Tag) receivedFilter.getCurrentItem();
			tagFormatter.setCurrentTag(selectedFilter);
			selectedTag = selectedFilter;
			// Runs after the formatter and selectedTag are updated, so the subclass reloads using
			// the new tag.
			onSelectTagFilter();

			if (filterPickerTextView != null)
			{
				filterPickerTextView.setText(selectedFilter != null ? selectedFilter.getText() : filters.get(0).getTitle());
			}

			this.selectedFilter = (GOFilterList) data.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST");
		}
	}

	public void onFilterClick(GOFilterList filter)
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST", filter);
		// The picker hides its color swatches when the filter list does not display item colors.
		bundle.putBoolean("com.allevan.android.goevent.goframework.args.ARGS_NO_COLOR_VIEW", !filter.getDisplayItemColor());

		Intent intent = FeatureHelper.createModalFragmentActivity(getContext(), GOFilterPickerFragment.class, bundle);
		intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
		// The result arrives through onActivityResult and is handled by onTagFilterResult under
		// this request code.
		startActivityForResult(intent, GOFilterPickerFragment.REQUEST_CODE_FILTER_SELECTOR);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(getLayoutToInflate(), container, false);
		mListView = (ListView) view.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);

		mStateFullView = (StatefulView) view.findViewById(R.id.stateful_view);
		GOColorManager.from(view.getContext()).removeDefaultListSeparatorColor(mListView);

		// Created here but attached to the menu bar only later by addFilterToMenuBar.
		filterPickerTextView = new GOFilterPickerButton(getContext(), "menubar_global");

		mSortOrderView = (GOSortOrderView) view.findViewById(R.id.sort_view);

		return view;
	}

	protected int getLayoutToInflate()
	{
		return R.layout.go_list_with_filter;
	}

	@Override
	public void onFragmentActive()
	{
		super.onFragmentActive();

		changeMenubar();
	}

	/**
	 * Only the first formatter given is kept; a later call with another formatter leaves the
	 * existing one in place.
	 */
	protected void initViews(View container, AbstractScheduleTagFormatter tagFormatter, ListAdapter adapter, boolean searchHeader)
	{
		if (this.tagFormatter == null)
			this.tagFormatter = tagFormatter;

		// Sort orders
		final GOSortOrderView.GOSortOrderItem[] sortOrders = getSortOrders(getContext());

		searchHeaderEnabled = searchHeader;

		// With several sort orders the sort view is shown, the first order is picked by default
		// and the provider runs with it. With exactly one order, it is chosen through
		// onSelectSortOrder unless it is already selected. Otherwise the provider only receives
		// the stored order when it has none. For example, with orders [A, B] and none selected, A
		// is chosen, provider.run() is called and the view highlights A.
		if (sortOrders != null && sortOrders.length > 1)
		{
			// Set the sort order view
			mSortOrderView.init(sortOrders);
			mSortOrderView.setSortOrderChangeListener(this);

			// Set data provider sort order
			if (selectedSortOrder == null)
				selectedSortOrder = sortOrders[0];
			if (provider != null)
			{
				provider.setSortOrder(selectedSortOrder);
				provider.run();
			}

			// Refresh sort order view
			mSortOrderView.setSelectedSortOrder(selectedSortOrder);
		}
		else if (sortOrders != null && sortOrders.length > 0 && (selectedSortOrder == null || selectedSortOrder != sortOrders[0]))
		{
			onSelectSortOrder(sortOrders[0]);
		}
		else if (provider != null && provider.getSortOrder() == null)
		{
			provider.setSortOrder(selectedSortOrder);
		}

		// Create Search Header
		if (searchHeaderEnabled)
		{
			// initViews can run again on the same list, so the header is added only once; without
			// this check each call would stack another search bar.
			if (mListView.getHeaderViewsCount() == 0)
			{
				LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View headerView = layoutInflater.inflate(R.layout.go_search_list_header, mListView, false);
				TextView searchView = (TextView) headerView.findViewById(R.id.search_container_text);
				GCViewUtils.setBackground(searchView, GOColorManager.from(container.getContext()).getButtonRoundedBackgroundDrawable("searchcontainer_background", "searchcontainer_background_pressed", "searchcontainer_background_pressed", "searchcontainer_background_pressed", 0));
				searchView.setTextColor(GOColorManager.from(container.getContext()).getColor("searchcontainer_text"));
				searchView.setText(GOTextManager.from(container.getContext()).getString(51100));
				searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, new AutoColorDrawable(container.getContext(), "gd_action_bar_search", "searchcontainer_text", "searchcontainer_text"), null);

				// The header is selectable, so clicks on it reach onItemClick at position 0 and
				// shift adapter positions by one.
				mListView.addHeaderView(headerView, null, true);
			}
		}

		if (adapter != null)
		{
			mListView.setAdapter(adapter);
		}

		changeMenubar();
	}

	/**
	 * When a formatter already exists, the listener is called right away with it; this cast
	 * requires it to be a ListTagFormatter.
	 */
	protected void init(final Context context, AbstractScheduleTagFormatter.OnTagFormatterListener onTagFormatterListener)
	{
		if (this.tagFormatter == null)
		{
			this.tagFormatter = createListTagFormatterInstance(context, onTagFormatterListener);

			// Applies a tag restored from the saved state to the new formatter.
			if (selectedTag != null && this.tagFormatter != null)
				tagFormatter.setCurrentTag(selectedTag);

			// If no tag formatter, do not try to build the filters
			if (this.tagFormatter == null)
			{
				// The listener is called with null so the caller can go on without filters.
				onTagFormatterListener.onTagFormatterInitialized(null);
			}
		}
		else
			onTagFormatterListener.onTagFormatterInitialized((ListTagFormatter) this.tagFormatter);
	}

	protected abstract GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context);

	protected abstract AbstractScheduleTagFormatter createListTagFormatterInstance(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener onTagFormatterListener);

	protected void tagFormatterInitialized(ListTagFormatter tagFormatter, View layout)
	{
		if (!restoredState)
		{
			filters = new ArrayList<GOFilterList>();
			List<GOTagManager.Tag> children = tagFormatter.getTagList();

			// The filter is built only when there are more than two tags; with two or fewer,
			// filters stays empty and no filter button appears in the menu bar.
			if (children != null && children.size() > 2)
			{
				GOFilterList filter = new GOFilterList(tagFormatter.getMainSelectorText(getContext()), GOTextManager.from(getContext()).getString(51302), children);
				if (selectedTag != null)
					filter.setCurrentItem(selectedTag);

				filters.add(filter);
			}
		}

		if (provider != null)
		{
			provider.setTagFormatter(tagFormatter);
		}
	}

	@Override
	public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem sortOrder)
	{
		// Stores the choice only; loading with the new order is left to the caller or subclass.
		selectedSortOrder = sortOrder;
	}

	/**
	 * Loads the list again from the installed content, as a new tag filter does.
	 */
	@Override
	public void refreshAfterOTA()
	{
		onSelectTagFilter();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The ad view follows the fragment lifecycle: it is resumed, paused and destroyed along
		// with the fragment.
		if (mAdView != null)
		{
			mAdView.resume();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (mAdView != null)
		{
			mAdView.pause();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (mAdView != null)
		{
			mAdView.destroy();
			// Clears the received flag so a later bindAdView on a new ad view requests an ad
			// again.
			mAdIsReceived = false;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The listener gets the created view so formatter setup can finish against this layout.
		init(getContext(), new TagFormatterInitListener(this, view));

		GOTextManager textManager = GOTextManager.from(getContext());
		mStateFullView.setEmptyTitle(textManager.getString(50712));
		mStateFullView.setErrorTitle(textManager.getString(112));
		mStateFullView.setLoadingText(textManager.getString(110));
		mStateFullView.setImageResources("design_general_empty");

		//Display listview or loader
		displayListViewWithState(view, true, true);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Gives the menu bar back to its default state, removing the filter button this fragment
		// set.
		if (getActivity() instanceof MenuBarOwner)
		{
			((MenuBarOwner) getActivity()).resetMenuBar();
		}
	}

	protected void displayListViewWithState(View formatterLayout, boolean isEmpty, boolean emptyFullScreen)
	{
		// Display loader
		if (isLoading)
		{
			mStateFullView.setState(StatefulView.STATE_LOADING);
			mStateFullView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mSortOrderView.setVisibility(View.GONE);
		}
		// Empty list
		else if (isEmpty)
		{
			mStateFullView.setState(StatefulView.STATE_EMPTY);
			mStateFullView.setVisibility(View.VISIBLE);
			// A full-screen empty state also hides the top bar; otherwise the bar stays visible
			// above the empty message.
			formatterLayout.findViewById(R.id.top_bar_view).setVisibility(emptyFullScreen ? View.GONE : View.VISIBLE);
			mListView.setVisibility(View.GONE);

		}
		// Filled list
		else
		{
			// The sort view is shown only when it holds at least one sort order.
			mSortOrderView.setVisibility(mSortOrderView.getSortOrderCount() > 0 ? View.VISIBLE : View.GONE);
			mStateFullView.setVisibility(View.GONE);
			formatterLayout.findViewById(R.id.top_bar_view).setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	protected void setEmptyViewText(String emptyText)
	{
		emptyViewTitle = emptyText;
	}

	protected void onAdapterSet()
	{
		//Customization
	}

	protected void setItems(final View view, Object data, final SmartIndexFinder<?> smartIndexFinder)
	{
		setItems(view, data, null, smartIndexFinder, true);
	}

	protected void setItems(final View view, Object data, final SmartIndexFinder<?> smartIndexFinder, boolean error)
	{
		setItems(view, data, null, smartIndexFinder, error);
	}

	protected void setItems(View view, Object data, ListAdapter listAdapter, SmartIndexFinder<?> smartIndexFinder)
	{
		setItems(view, data, listAdapter, smartIndexFinder, true);
	}

	protected void setItems(View view, Object data, ListAdapter listAdapter, int selection)
	{
		setItems(view, data, listAdapter, selection, true);
	}

	/**
	 * A preferred position of -1 or -2 from the finder is ignored and the list starts at position
	 * 0, as it does when there is no adapter or finder.
	 */
	protected void setItems(View view, Object data, ListAdapter listAdapter, SmartIndexFinder<?> smartIndexFinder, boolean error)
	{
		int preferredPosition = 0;
		if (listAdapter != null && smartIndexFinder != null && smartIndexFinder.getPreferredPosition() != -2 && smartIndexFinder.getPreferredPosition() != -1)
			preferredPosition = smartIndexFinder.getPreferredPosition();
		setItems(view, data, listAdapter, preferredPosition, error);
	}

	protected void setItems(View view, Object data, ListAdapter listAdapter, int selection, boolean error)
	{
		// No longer displaying loader
		isLoading = false;
		if (view == null)
			return;

		if (listAdapter != null)
		{
			mListView.setAdapter(listAdapter);
			onAdapterSet();
		}

		GOTextManager textManager = GOTextManager.from(view.getContext());
		// The title starts as emptyViewTitle. When error is false it is replaced: 50709 if data
		// came back, 50704 if it did not. The same error flag is passed on as emptyFullScreen.
		mStateFullView.setEmptyTitle(emptyViewTitle);

		if (data != null)
		{
			if (!error)
			{
				mStateFullView.setEmptyTitle(textManager.getString(50709));
			}
			mSmartIndex = 0;
			if (listAdapter != null)
				mListView.setSelection(selection);
		}
		else
		{
			if (getActivity() != null)
			{
				// A null result is reported to metrics as a non-fatal exception, but only while
				// the fragment is attached to an activity.
				GOMetricsManager.from(getActivity()).sendException("Request failed in " + toString(), false);
			}
			if (!error)
				mStateFullView.setEmptyTitle(textManager.getString(50704));
		}

		boolean isEmpty = data == null;
		// moveToFirst returns false for an empty cursor; as a side effect it also moves a
		// non-empty cursor to its first row.
		isEmpty = isEmpty || (data instanceof Cursor && !((Cursor) data).moveToFirst());
		isEmpty = isEmpty || (data instanceof List && ((List) data).size() == 0);

		//Display listview or loader
		displayListViewWithState(view, isEmpty, error);
	}

	//
	// Ads
	//
	@Override
	@NonNull
	public String getAdUnit()
	{
		return "";
	}

	@Override
	public boolean getAdIsActivated()
	{
		// Ads are off by default, so bindAdView hides the ad container unless this returns true.
		return false;
	}

	@Override
	public int getAdRow()
	{
		return 0;
	}


	@Override
	public void refreshAfterAdIsReceived()
	{
		if (mAdapter != null)
		{
			// Redraws the list so bindAdView runs again for the visible cells and can show the ad.
			mAdapter.notifyDataSetChanged();
		}
	}

	protected void bindAdView(View view, int position)
	{
		if (view instanceof GOListViewCell)
		{
			LinearLayout adViewContainer = ((GOListViewCell) view).getAdViewContainer();

			// The ad row counts from mSmartIndex when it is positive. For example, with
			// mSmartIndex 5 and getAdRow 3 the ad goes at position 8; with mSmartIndex 0 it goes
			// at position 3.
			int adRow = mSmartIndex > 0 ? mSmartIndex + getAdRow() : getAdRow();
			boolean adRowIsReach = position == adRow;

			if (mAdapter != null)
			{
				// If the list is shorter than the ad row, the last row takes the ad instead. For
				// example, with adRow 8 and 4 items, position 3 gets it.
				adRowIsReach = adRowIsReach || (adRow >= mAdapter.getCount() && position == (mAdapter.getCount() - 1));
			}

			if (adRowIsReach && getAdIsActivated())
			{

				// Only one ad view exists per fragment; the first cell to reach the ad row creates
				// it, and later cells reuse it.
				if (mAdView == null) //Create Ad Cell
				{
					mAdViewCell = view;

					mAdView = new PublisherAdView(getContext());

					mAdView.setAdSizes(AdSize.BANNER);
					mAdView.setAdUnitId(getAdUnit());

					adViewContainer.addView(mAdView);
					// The container stays hidden on creation and is made visible only when the
					// existing ad view is reused.
					adViewContainer.setVisibility(View.GONE);

					// An ad is requested only if none has been received yet.
					if (!mAdIsReceived)
					{
						PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

						final GOTextManager textManager = GOTextManager.from(getContext());
						String adProvidedId = textManager.getString(501303);

						// A publisher-provided ID is attached only when the text entry is present
						// and not empty.
						if (adProvidedId != null && !adProvidedId.isEmpty())
						{
							builder.setPublisherProvidedId(adProvidedId);
						}


						mAdView.loadAd(builder.build());
					}

					mAdView.setAdListener(new AdLoadListener(this));
				}
				else //Reuse old cell
				{

					// A view can have only one parent, and adding it to a second container would
					// throw, so it is first detached from the cell that held it before.
					if (mAdView.getParent() != null)
					{
						((ViewGroup) mAdView.getParent()).removeView(mAdView);
					}

					adViewContainer.addView(mAdView);
					adViewContainer.setVisibility(View.VISIBLE);
				}
			} else
			{
				adViewContainer.setVisibility(View.GONE);
			}
		}
	}

	protected GOSortOrderView.GOSortOrderItem getSelectedSortOrder()
	{
		return selectedSortOrder;
	}

	protected AbstractScheduleTagFormatter getTagFormatter()
	{
		return tagFormatter;
	}
}
