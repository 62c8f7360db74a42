/*
 * Base of the HTML descriptor builders; it holds the custom field whose id subclasses put into
 * parameter keys.
 */
package se.c2.web.htmlbuilder.customfield.htmldescriptorbuilder;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.DescriptorPanelBuilder;

public abstract class HTMLDescriptorPanelBuilder implements DescriptorPanelBuilder {

	protected CustomField customField;

	public HTMLDescriptorPanelBuilder() {};

	@Override
	public void setCustomField(CustomField customField) {
		this.customField = customField;
	}
}
