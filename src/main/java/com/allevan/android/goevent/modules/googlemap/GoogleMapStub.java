/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.allevan.android.goevent.modules.googlemap;

class GoogleMapStub
{}
