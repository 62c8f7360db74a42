package se.c2.business.search;

/**
 * How a criteria added to a search joins those before it.
 */
public enum CriteriaOperation {
    AND
}
