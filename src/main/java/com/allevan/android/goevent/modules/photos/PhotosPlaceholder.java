/*
 * Empty package-private class that declares no fields or methods.
 */
package com.allevan.android.goevent.modules.photos;

class PhotosPlaceholder {
}
