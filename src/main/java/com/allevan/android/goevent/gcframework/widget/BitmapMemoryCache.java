/*
 * Keeps bitmaps by string key in an LRU cache whose capacity is counted in pixels rather than in
 * entries.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapMemoryCache extends LruCache<String, Bitmap> {

  final TiledScrollView tiledScrollView;

  BitmapMemoryCache(TiledScrollView tiledScrollView, int maxSize) {
    super(maxSize);
    this.tiledScrollView = tiledScrollView;
  }

  @Override
  protected int sizeOf(String key, Bitmap value) {
    // Weight is width times height, so a 256x256 bitmap uses 65536 of maxSize.
    return value.getHeight() * value.getWidth();
  }
}
