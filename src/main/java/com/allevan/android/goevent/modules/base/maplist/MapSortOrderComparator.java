/*
 * Orders maps by ascending sort order: compare returns the difference, which is negative when the
 * first map's order is lower, so 1 against 3 gives -2.
 */
package com.allevan.android.goevent.modules.base.maplist;

import com.allevan.android.goevent.goframework.manager.map.model.Map;

import java.util.Comparator;

/* package */ class MapSortOrderComparator implements Comparator<Map> {

  final MapsListFragment fragment;

  MapSortOrderComparator(final MapsListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public int compare(final Map item1, final Map item2) {
    return item1.getSortOrder() - item2.getSortOrder();
  }
}
