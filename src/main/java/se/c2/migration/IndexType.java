/*
 * Aligns the CustomFieldCollection table with one environment's custom field definitions.
 * updateTypes rewrites a row's type wherever it differs, ignoring case, from the field's current
 * type. prioritizeFields then copies each field's priority in collection 60 onto all of that
 * field's collection rows. Both steps run parameterized statements through the application broker,
 * and main runs the type step first.
 */
package se.c2.migration;

import java.util.HashMap;
import java.util.Map;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.CustomFieldCollection;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.util.Environments;
import se.c2.util.resources.RM;

public class IndexType {
  public IndexType(final Environments environment) {
    environment.register();
    AirportUtils.setDefaultLogLevelToWarn();
  }

  public static void main(String[] args) {
    final IndexType indexType = new IndexType(Environments.AssaAbloyDemo);
    indexType.updateTypes();
    indexType.prioritizeFields();
  }

  private void prioritizeFields() {
    final CustomFieldCollection allCustomFields = AirportContext.context().getCustomFieldManager().getAllCustomFields(RM.getLanguage());
    Map<Integer, Integer> priorities = new HashMap<>();
    for (final CustomField customField : allCustomFields) {
      // The collection-60 rows are reread on every pass of the outer loop, and the map simply
      // overwrites the same entries each time.
      final StatementBundle generalCollection = new StatementBundle("SELECT * FROM CustomFieldCollection WHERE collectionId=60");
      final RowSet rowset = AirportContext.context().getBroker().executeRetrieveQuery(generalCollection);
      // The rowset works as a cursor: values are read from the current row before next advances
      // it.
      while (rowset.hasNext()) {
        // The casts require the driver to return Integer for these columns.
        final Integer customFieldId = (Integer) rowset.getElement("customFieldId");
        final Integer priority = (Integer) rowset.getElement("priority");
        priorities.put(customFieldId, priority);
        rowset.next();
      }
      final StatementBundle query = new StatementBundle("UPDATE CustomFieldCollection SET priority=? WHERE customFieldId=?");
      // A field with no row in collection 60 has no map entry, so null is bound as its priority.
      query.addValue(priorities.get(customField.getId()));
      // No collection filter applies here, so every collection row of this field receives the same
      // priority.
      query.addValue(customField.getId());
      System.out.println("query = " + query);
      AirportContext.context().getBroker().executeQuery(query);
    }

  }

  private void updateTypes() {
    final CustomFieldCollection allCustomFields = AirportContext.context().getCustomFieldManager().getAllCustomFields(RM.getLanguage());

    for (final CustomField customField : allCustomFields) {
      final StatementBundle name = new StatementBundle("SELECT * FROM CustomFieldCollection WHERE customFieldId=?");
      name.addValue(customField.getId());
      final RowSet rowset = AirportContext.context().getBroker().executeRetrieveQuery(name);
      while (rowset.hasNext()) {

        final String type = (String) rowset.getElement("type");
        final Integer customFieldId = (Integer) rowset.getElement("customFieldId");
        final Integer collectionId = (Integer) rowset
            .getElement("collectionId");
        // For example, a stored "text" against field type "TEXT" is left alone, while "text"
        // against "date" triggers an update of that one collection and field row.
        if (!type.equalsIgnoreCase(customField.getType())) {
          System.out.println("Converting: " + customField.getId() + " from " + type + " to " + customField.getType());
          final StatementBundle query = new StatementBundle("UPDATE CustomFieldCollection SET [type]=? WHERE collectionId=? AND customFieldId=?");
          query.addValue(customField.getType());
          query.addValue(collectionId);
          query.addValue(customFieldId);
          AirportContext.context().getBroker().executeQuery(query);

        }
        rowset.next();
      }
    }
  }
}
