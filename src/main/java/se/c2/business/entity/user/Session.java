package se.c2.business.entity.user;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import se.c2.AirportContext;
import se.c2.business.search.Search;
import se.c2.business.selection.Selection;
import se.c2.business.selection.SelectionManager;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.exceptions.user.SessionException;
import se.c2.util.resources.RM;

/**
 * A logged-in user's session: a row of the Session table, the user, the language and the baskets
 * (selections 1 to 4, one of them active).
 */
public class Session {

    private static final int RECENT_SEARCHES = 10;

    private final String sessionId;
    private final User user;
    private final Locale language;
    private final Map<String, String> values = new HashMap<>();
    private final Selection[] selections = new Selection[4];
    private int activeSelectionIndex = 1;
    private final Map<String, Search> searches = new LinkedHashMap<>();
    private Search currentSearch;
    private String userSessionID;

    private Session(String sessionId, User user, Locale language) {
        this.sessionId = sessionId;
        this.user = user;
        this.language = language;
        for (int i = 0; i < selections.length; i++) {
            selections[i] = SelectionManager.createSelection(sessionId, i + 1);
        }
    }

    /** Checks the login and starts a session for it in the registered language. */
    public static Session begin(String login, String password) throws FatalSessionException {
        UserManager users = AirportContext.context().getUserManager();
        users.validateUser(login, password);
        User user = users.getUser(login);
        StatementBundle insert = new StatementBundle("INSERT INTO Session (login, [timestamp], ended) VALUES (?, ?, 0)");
        insert.addValue(login);
        insert.addValue(System.currentTimeMillis());
        int id;
        try {
            id = AirportContext.context().getBroker().executeInsert(insert);
        } catch (IllegalStateException e) {
            throw new FatalSessionException("unknownError", e);
        }
        Locale locale = RM.getLocale() != null ? RM.getLocale() : Locale.ENGLISH;
        return new Session(String.valueOf(id), user, locale);
    }

    /** The session registered for the current thread, or null. */
    public static Session getSession() {
        return (Session) RM.get("session");
    }

    /** Keeps a value on the current thread's session. */
    public static void put(String key, String value) throws SessionException {
        Session session = getSession();
        if (session == null) {
            throw new SessionException("expiredSession");
        }
        session.values.put(key, value);
    }

    public String getSessionId() {
        return sessionId;
    }

    public User getUser() {
        return user;
    }

    public String getLogin() {
        return user.getLogin();
    }

    /** The id of the user session (UserSession table) of this visit. */
    public void setUserSessionID(String userSessionID) {
        this.userSessionID = userSessionID;
    }

    public String getUserSessionID() {
        return userSessionID;
    }

    public Locale getLanguage() {
        return language;
    }

    /** Ended by logout, or no longer in the Session table. */
    public boolean isExpired() {
        StatementBundle query = new StatementBundle("SELECT ended FROM Session WHERE sessionId=?");
        query.addValue(sessionId);
        se.c2.data.access.RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        return !rows.hasNext() || ((Number) rows.getElement("ended")).intValue() != 0;
    }

    /** Marks the session ended. */
    public void end() {
        StatementBundle update = new StatementBundle("UPDATE Session SET ended=1 WHERE sessionId=?");
        update.addValue(sessionId);
        AirportContext.context().getBroker().executeQuery(update);
    }

    public Selection getActiveSelection() {
        return selections[activeSelectionIndex - 1];
    }

    public int getActiveSelectionIndex() {
        return activeSelectionIndex;
    }

    public void setActiveSelectionIndex(int index) {
        this.activeSelectionIndex = index;
    }

    public void replaceActiveSelection(Selection selection) {
        selections[activeSelectionIndex - 1] = selection;
    }

    /** The session's basket of this id, or null. */
    public Selection getSelection(int selectionId) {
        for (Selection selection : selections) {
            if (selection.getSelectionId() == selectionId) {
                return selection;
            }
        }
        return null;
    }

    /** Makes the search the current one, kept among the recent searches. */
    public void addSearch(Search search) {
        searches.put(search.getSearchId(), search);
        if (searches.size() > RECENT_SEARCHES) {
            searches.remove(searches.keySet().iterator().next());
        }
        currentSearch = search;
    }

    public Search getCurrentSearch() {
        return currentSearch;
    }

    /** One of the recent searches, or null. */
    public Search getSearch(String searchId) {
        return searches.get(searchId);
    }
}
