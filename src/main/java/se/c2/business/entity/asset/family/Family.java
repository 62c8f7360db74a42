package se.c2.business.entity.asset.family;

import java.util.ArrayList;
import java.util.List;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * The kind of an asset's file (PICTURE, PDF, MOVIE, SOUND, GENERAL, UNKNOWN): a row of the Family table.
 */
public class Family {

    private final int id;
    private final String name;

    public Family(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The families of this name. */
    public static List<Family> getFamily(String name) {
        StatementBundle query = new StatementBundle("SELECT id, name FROM Family WHERE name=? ORDER BY id");
        query.addValue(name);
        List<Family> families = new ArrayList<>();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            families.add(new Family(((Number) rows.getElement("id")).intValue(), (String) rows.getElement("name")));
        }
        return families;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
