package se.c2.business.customfield;

import java.util.Objects;

import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.util.cache.Cache;
import se.c2.util.cache.CacheFactory;
import se.c2.util.resources.RM;

/**
 * A metadata field that assets carry, with its label in one language. Its type (Domain, Date,
 * Free, Number) decides the subclass; implementedBy names the form reader of its values.
 */
public class CustomField {

    private Integer id;
    private String name = "";
    private String type;
    private String implementedBy;
    private boolean mandatory;

    public CustomField() {
    }

    /** The field in the registered language, or null when no field has this id. */
    public static CustomField getInstance(Integer id) {
        return getInstance(id, RM.getLanguage());
    }

    /** The field with its label in the language (else the default language, else any), or null. */
    public static CustomField getInstance(Integer id, String language) {
        Cache cache = CacheFactory.getCache("CustomField");
        String key = id + "_" + language;
        CustomField field = (CustomField) cache.get(key);
        if (field == null) {
            field = CustomFieldManager.getCustomField(id, language);
            if (field != null) {
                cache.put(key, field);
            }
        }
        return field;
    }

    /** A field of the subclass its type names, filled from the current row. */
    static CustomField read(RowSet rows) {
        String type = (String) rows.getElement("type");
        CustomField field;
        if ("Domain".equals(type)) {
            DomainCustomField domain = new DomainCustomField();
            String domainName = (String) rows.getElement("domainName");
            domain.setDomainName(domainName == null || domainName.isEmpty() ? ElementCollection.class.getName() : domainName);
            field = domain;
        } else if ("Date".equals(type)) {
            field = new DateCustomField();
        } else if ("Number".equals(type)) {
            field = new NumberCustomField();
        } else {
            field = new CustomField();
        }
        field.id = ((Number) rows.getElement("id")).intValue();
        field.type = type;
        field.name = (String) rows.getElement("label");
        String implementedBy = (String) rows.getElement("implementedBy");
        field.implementedBy = implementedBy == null ? type : implementedBy;
        field.mandatory = ((Number) rows.getElement("mandatory")).intValue() != 0;
        return field;
    }

    public static boolean isHardfact(Integer id) {
        return CustomFieldManager.isHardFact(id);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getImplementedBy() {
        return implementedBy;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    /** How the field is shown in the operation (1 search, 2 preview, 3 index, ...). */
    public WebCustomField getWebCustomField(Integer operationId) {
        return WebCustomField.getInstance(this, operationId);
    }

    /** The INSERT that recreates the field's CustomField row. */
    public StatementBundle save() {
        StatementBundle insert = new StatementBundle("INSERT INTO CustomField (id, type, implementedBy, mandatory, hardFact)"
                + " VALUES (?, ?, ?, ?, ?)");
        insert.addValue(id);
        insert.addValue(type);
        insert.addValue(implementedBy);
        insert.addValue(mandatory ? 1 : 0);
        insert.addValue(isHardfact(id) ? 1 : 0);
        return insert;
    }

    /** Fields are equal when their ids are. */
    @Override
    public boolean equals(Object other) {
        return other instanceof CustomField && Objects.equals(id, ((CustomField) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
