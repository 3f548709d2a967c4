/*
 * Declares no members of its own and inherits everything through IntermediateBase.
 */
package com.ta.android.diagtool.base;

public class ExtendedBase extends IntermediateBase {
}
