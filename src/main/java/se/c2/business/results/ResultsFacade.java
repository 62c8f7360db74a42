package se.c2.business.results;

import se.c2.business.entity.user.Session;
import se.c2.business.search.Search;

/**
 * The searches of the current thread's session.
 */
public class ResultsFacade {

    /** The search last run, or null. */
    public Search getCurrentSearch() {
        Session session = Session.getSession();
        return session == null ? null : session.getCurrentSearch();
    }

    /** One of the session's recent searches, or null. */
    public Search getSearch(String searchId) {
        Session session = Session.getSession();
        return session == null ? null : session.getSearch(searchId);
    }
}
