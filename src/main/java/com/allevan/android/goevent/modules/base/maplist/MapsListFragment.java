/*
 * Shows the maps as a list sorted by sort order, each row with the map name and either a decoded
 * thumbnail or a default design image. onCreateView loads and sorts the list from GOMapManager,
 * shows an empty state when there are no maps, and otherwise subscribes to map changes. A change
 * notification is posted through a Handler to MapsRefreshRunnable, which tells the adapter to
 * redraw. Tapping a row opens the screen FeatureHelper picks for that map. The instance is
 * retained across recreation, so the listener is removed in onDestroyView and added again with the
 * next view.
 */
package com.allevan.android.goevent.modules.base.maplist;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class MapsListFragment extends GOFragment implements AdapterView.OnItemClickListener,
    GOMapManager.OnMapChangeListener {

  // *
  // * Arguments
  // *
  public static final String ARGS_METRICS_NAME = "com.allevan.android.goevent.fragment.METRICS_NAME";

  /**
   * Package-visible so MapsRefreshRunnable can reach it; a new adapter replaces it on each
   * onCreateView.
   */
  MapsAdapter adapter;
  /**
   * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
   * map-change callbacks are moved onto that thread through it.
   */
  private Handler handler;

  public MapsListFragment() {
    this.handler = new Handler();
  }

  // *
  // * GOFragment Methods
  // *
  @Override
  public String getMetricsViewName() {
    // A caller-supplied metrics name in the arguments overrides the default "/maps".
    if (getArguments() != null && getArguments().containsKey(ARGS_METRICS_NAME)) {
      return getArguments().getString(ARGS_METRICS_NAME);
    }
    return "/maps";
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this instance, together with its handler and adapter field, when the activity is
    // recreated.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    final View rootView = inflater.inflate(R.layout.go_list_with_state, container, false);

    final List<Map> mapsList = GOMapManager.from(getContext()).getMapsList();
    // Sorts the returned list in place, so the same list object the adapter wraps is already in
    // display order.
    Collections.sort(mapsList, new MapSortOrderComparator(this));

    adapter = new MapsAdapter(getActivity(), mapsList);

    final ListView listView = (ListView) rootView.findViewById(android.R.id.list);
    GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);

    // With no maps the list is hidden and the StatefulView shows the empty title and image
    // instead; no change listener is registered in this case.
    if (mapsList.size() == 0) {

      listView.setVisibility(View.GONE);

      final StatefulView statefulView = (StatefulView) rootView
          .findViewById(R.id.stateful_view);
      statefulView.setEmptyTitle(GOTextManager.from(getContext()).getString(50715));
      statefulView.setEmptyImageResource("design_general_empty");
      statefulView.setState(StatefulView.STATE_EMPTY);
      statefulView.setVisibility(View.VISIBLE);
    } else {
      GOMapManager.from(getContext()).addOnMapChangeListener(this);
    }

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // onCreateView registers the listener again for the next view.
    GOMapManager.from(getContext()).removeOnMapChangeListener(this);
  }

  //
  // OnItemClickListener
  //

  @Override
  public void onItemClick(final AdapterView<?> adapterView, final View view, int position, long id) {
    final Map map = adapter.getItem(position);
    // Rows whose item is null open nothing.
    if (map != null) {
      // The map id is passed as a string to get the fragment class and arguments for this map, and
      // the opened screen gets the no-transition-animation flag set to true.
      final FeatureHelper.FragmentIntent fragmentIntent = FeatureHelper.getIntentForMapParameters(getContext(), String.valueOf(map.getId()));
      fragmentIntent.args.putBoolean("com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", true);
      startFragment(this, fragmentIntent.getFragmentClass(), fragmentIntent.args);
    }
  }

  //
  // OnMapChangeListener
  //

  @Override
  public void onMapUpdated() {
    // Posting to the handler runs the refresh on the thread that created the fragment, not on the
    // thread that delivers the callback.
    handler.post(new MapsRefreshRunnable(this));
  }

  // *
  // * Static Classes
  // *
  static class MapsAdapter extends ArrayAdapter<Map> {
    public MapsAdapter(final Context context, final List<Map> objects) {
      super(context, 0, objects);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

      InputStream input = null;
      final Context context = getContext();
      // A recycled row is reused when given; otherwise a new large cell is built.
      GOListViewCell cell = (GOListViewCell) convertView;

      if (cell == null) {
        cell = new GOListViewCell(context);
        cell.setSize(GOListViewCell.CellSize.Large);
      }

      final Map map = getItem(position);

      cell.setTitle(map.getName());
      // Maps with an overlay try to decode a thumbnail stream; an IOException falls back to the
      // default design image, and finally closes the stream whether or not decoding worked.
      if (map.hasOverlay()) {
        try {
          input = GOMapManager.from(context).getThumbnail(context, map.getId());
          cell.getImageView().setImageBitmap(BitmapFactory.decodeStream(input));
        } catch (IOException e) {
          cell.getImageView().setImageDrawable(
              GOImageManager.from(context).getDesignDrawable("maps_googlemap_default"));
        } finally {
          if (input != null) {
            try {
              input.close();
            } catch (IOException ignored) {
            }
          }
        }
      } else {
        cell.getImageView().setImageDrawable(
            GOImageManager.from(context).getDesignDrawable("maps_googlemap_default"));
      }
      // Set on every call, since a recycled cell may come from any row.
      cell.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

      return cell;
    }
  }
}
