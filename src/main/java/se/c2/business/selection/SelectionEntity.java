package se.c2.business.selection;

/**
 * Something assets can be added to and removed from: a basket or a publication.
 */
public interface SelectionEntity {
}
