package com.ta.android.diagtool.utils;

import java.util.HashMap;
import java.util.List;

/**
 * Map of aggregated stacks by encoded level key.
 */
final class StackAggregation extends HashMap<String, List<DiagtoolStack>> {
}
