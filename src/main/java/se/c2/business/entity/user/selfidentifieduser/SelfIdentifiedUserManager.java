/*
 * retrieveUser fills an object the caller supplies from the SelfIdentifiedUser row whose id
 * matches the "id" entry in params. createSelfIdentifiedUser inserts a row and returns the new id
 * as text. The created column carries the date both ways: it is written as a long from getTime and
 * read back as a Long into a CMDate.
 */
package se.c2.business.entity.user.selfidentifieduser;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.util.CMDate;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * Stores self-identified downloaders in the SelfIdentifiedUser table.
 */
public class SelfIdentifiedUserManager {

    private static final Logger logger = LoggerFactory.getLogger(SelfIdentifiedUserManager.class);

    /** The user of params' "id" filled into the given one, or null when there is none. */
    public SelfIdentifiedUser retrieveUser(SelfIdentifiedUser user, Map<String, String> params) {
        StatementBundle query = new StatementBundle("SELECT * FROM SelfIdentifiedUser WHERE id=?");
        // The id is bound as the map's string; a missing "id" key binds null.
        query.addValue(params.get("id"));
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        // When no row matches, the passed object is left untouched.
        if (!rows.hasNext()) {
            return null;
        }
        user.setLogin((String) rows.getElement("login"));
        user.setName((String) rows.getElement("name"));
        user.setCompany((String) rows.getElement("company"));
        user.setPhone((String) rows.getElement("phone"));
        user.setEmail((String) rows.getElement("email"));
        // The created value is cast to Long, so the column must come back as a Java Long.
        user.setDate(new CMDate((Long) rows.getElement("created")));
        return user;
    }

    /** Stores the user and returns its id, or "" when it could not be stored. */
    public String createSelfIdentifiedUser(SelfIdentifiedUser user) {
        StatementBundle insert = new StatementBundle("INSERT INTO SelfIdentifiedUser (login, name, company, phone, email, created)"
                + " VALUES (?, ?, ?, ?, ?, ?)");
        insert.addValue(user.getLogin());
        insert.addValue(user.getName());
        insert.addValue(user.getCompany());
        insert.addValue(user.getPhone());
        insert.addValue(user.getEmail());
        // getDate must not be null at this point.
        insert.addValue(user.getDate().getTime());
        try {
            // The broker's insert result becomes the returned id. Only IllegalStateException is
            // caught: it is logged and "" is returned, so callers must check for "". Other
            // exceptions propagate.
            return String.valueOf(AirportContext.context().getBroker().executeInsert(insert));
        } catch (IllegalStateException e) {
            logger.error("Self-identified user not stored", e);
            return "";
        }
    }
}
