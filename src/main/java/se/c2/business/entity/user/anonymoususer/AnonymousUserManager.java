package se.c2.business.entity.user.anonymoususer;

import java.util.ArrayList;
import java.util.List;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.security.ip.IPNumber;
import se.c2.security.ip.IPRange;

/**
 * Reads the address ranges of the anonymous users from the AnonymousUser table.
 */
public class AnonymousUserManager {

    /** The user's address ranges, or null when the user may not log in anonymously. */
    public List<AnonymousUser> retrieveUser(String login) {
        StatementBundle query = new StatementBundle("SELECT login, ipaddressFrom, ipaddressTo FROM AnonymousUser WHERE login=?");
        query.addValue(login);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        List<AnonymousUser> users = new ArrayList<>();
        for (; rows.hasNext(); rows.next()) {
            AnonymousUser user = new AnonymousUser(login);
            user.setIpaddressFrom((String) rows.getElement("ipaddressFrom"));
            user.setIpaddressTo((String) rows.getElement("ipaddressTo"));
            users.add(user);
        }
        return users.isEmpty() ? null : users;
    }

    /** True when the address lies between from and to, both included. */
    public boolean isWithinRange(String ip, String from, String to) {
        return new IPRange(from + "-" + to).isNumberInRange(new IPNumber(ip));
    }

    /** True when the AnonymousUser table exists, so that users may get address ranges. */
    public boolean checkTableExist() {
        StatementBundle query = new StatementBundle("SELECT table_name FROM INFORMATION_SCHEMA.TABLES WHERE UPPER(table_name)=?");
        query.addValue("ANONYMOUSUSER");
        return !AirportContext.context().getBroker().executeRetrieveQuery(query).isEmpty();
    }

    /** Stores one address range of the user. */
    public void createUser(String login, String ipaddressFrom, String ipaddressTo) {
        StatementBundle insert = new StatementBundle("INSERT INTO AnonymousUser (login, ipaddressFrom, ipaddressTo) VALUES (?, ?, ?)");
        insert.addValue(login);
        insert.addValue(ipaddressFrom);
        insert.addValue(ipaddressTo);
        AirportContext.context().getBroker().executeQuery(insert);
    }

    /** Removes all address ranges of the user. */
    public void deleteUser(String login) {
        StatementBundle delete = new StatementBundle("DELETE FROM AnonymousUser WHERE login=?");
        delete.addValue(login);
        AirportContext.context().getBroker().executeQuery(delete);
    }
}
