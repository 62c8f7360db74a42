package se.c2.business.search;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomFieldCollection;
import se.c2.business.entity.user.Session;

/**
 * Searches for assets on behalf of a session.
 */
public class SearchFacade {

    private static final int SEARCH_OPERATION = 1;

    private final Session session;

    public SearchFacade(Session session) {
        this.session = session;
    }

    /** The fields the session's role may search on. */
    public CustomFieldCollection getSearchableCustomFields() {
        if (session == null) {
            return null;
        }
        return AirportContext.context().getCustomFieldManager().getCustomFieldsWithOperationCollection(
                session.getUser().getDefaultRole(), SEARCH_OPERATION, session.getLanguage().getLanguage());
    }
}
