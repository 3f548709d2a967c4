/*
 * An empty subclass of Marker that ExtendedBase builds on.
 */
package com.ta.android.diagtool.base;

import com.alremex.bfi.sea.d.marker.Marker;

public class IntermediateBase extends Marker {
}
