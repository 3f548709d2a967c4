/*
 * An empty subclass of Marker that declares no fields or methods.
 */
package com.ta.android.diagtool.base;

import com.alremex.bfi.sea.d.marker.Marker;

public class RootBase extends Marker {
}
