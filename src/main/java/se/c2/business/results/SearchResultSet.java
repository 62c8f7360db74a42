package se.c2.business.results;

/**
 * The assets a search found.
 */
public class SearchResultSet extends AssetSet {
}
