package se.c2.business.customfield;

/**
 * A number field.
 */
public class NumberCustomField extends CustomField {
}
