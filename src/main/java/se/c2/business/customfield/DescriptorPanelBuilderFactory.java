/*
 * Creates a field's form reader by reflection from its implementedBy value, and can bind the field
 * to the reader before returning it.
 */
package se.c2.business.customfield;

/**
 * Creates the form reader that a field's implementedBy names.
 */
public final class DescriptorPanelBuilderFactory {

    private static final String BUILDER_PACKAGE = "se.c2.web.htmlbuilder.customfield.htmldescriptorbuilder.";

    private DescriptorPanelBuilderFactory() {
    }

    /** For implementedBy "Domain": HTMLDomainDescriptorBuilder. */
    public static DescriptorPanelBuilder getInstance(String implementedBy) throws ReflectiveOperationException {
        // A missing class or an inaccessible no-argument constructor throws
        // ReflectiveOperationException; a class that is not a DescriptorPanelBuilder fails the
        // cast.
        return (DescriptorPanelBuilder) Class.forName(BUILDER_PACKAGE + "HTML" + implementedBy + "DescriptorBuilder")
                .getDeclaredConstructor().newInstance();
    }

    public static DescriptorPanelBuilder getInstance(String implementedBy, CustomField customField)
            throws ReflectiveOperationException {
        DescriptorPanelBuilder builder = getInstance(implementedBy);
        // The field is set here because getValues needs it set first.
        builder.setCustomField(customField);
        return builder;
    }
}
