package se.c2.business.selection;

import se.c2.business.results.AssetSet;

/**
 * The assets of a basket.
 */
public class SelectionResultSet extends AssetSet {
}
