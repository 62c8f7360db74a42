package se.c2.business.entity.permissions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * A right a role may hold (a row of the Actions table), such as ENGINE.NEWS.NEW or newUser.do.
 * Parent actions group their sub-actions (the rows naming them as parent).
 */
public class Action {

    private final String actionName;

    public Action(String actionName) {
        this.actionName = actionName;
    }

    /** The action of this name, or null. */
    public static Action getAction(String name) {
        StatementBundle query = new StatementBundle("SELECT name FROM Actions WHERE name=?");
        query.addValue(name);
        return query(query).stream().findFirst().map(Action::new).orElse(null);
    }

    /** The sub-actions of a parent action, by name; empty when it has none. */
    public static Set<Action> getSubActions(String parent) {
        StatementBundle query = new StatementBundle("SELECT name FROM Actions WHERE parent=? ORDER BY name");
        query.addValue(parent);
        Set<Action> actions = new LinkedHashSet<>();
        for (String name : query(query)) {
            actions.add(new Action(name));
        }
        return actions;
    }

    public static Collection<String> getAllActionsName() {
        return query(new StatementBundle("SELECT name FROM Actions ORDER BY name"));
    }

    private static Collection<String> query(StatementBundle query) {
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        Collection<String> names = new ArrayList<>();
        for (; rows.hasNext(); rows.next()) {
            names.add((String) rows.getElement("name"));
        }
        return names;
    }

    public String getActionName() {
        return actionName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Action && actionName.equals(((Action) other).actionName);
    }

    @Override
    public int hashCode() {
        return actionName.hashCode();
    }
}
