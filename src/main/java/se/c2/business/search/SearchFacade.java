package se.c2.business.search;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomFieldCollection;
import se.c2.business.entity.permissions.RoleAccess;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.role.Role;
import se.c2.util.resources.RM;

/**
 * Searches for assets on behalf of a session. Only assets are searched, whatever entity name is
 * given.
 */
public class SearchFacade {

    private static final int SEARCH_OPERATION = 1;

    private Session session;

    /** For the session registered on this thread, if any. */
    public SearchFacade() {
        this(Session.getSession());
    }

    public SearchFacade(Session session) {
        this.session = session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    /** The fields the session's role may search on. */
    public CustomFieldCollection getSearchableCustomFields() {
        if (session == null) {
            return null;
        }
        return getSearchableCustomFields(session.getUser().getDefaultRole());
    }

    /** The fields the role may search on, in the session's language. */
    public CustomFieldCollection getSearchableCustomFields(Role role) {
        return AirportContext.context().getCustomFieldManager().getCustomFieldsWithOperationCollection(
                role, SEARCH_OPERATION, session == null ? RM.getLanguage() : session.getLanguage().getLanguage());
    }

    /** The assets meeting every custom-field criteria. */
    public Search createSearch(CustomFieldCriteriaCollection criterias, String entity) {
        return createSearch(criterias, null, null, entity);
    }

    /**
     * The assets meeting every custom-field criteria, in the folders (when given), and only the
     * asset of the id when one other than "-1" is given.
     */
    public Search createSearch(CustomFieldCriteriaCollection criterias, FoldersCriteria folders, String assetId,
            String entity) {
        Search search = new Search(session);
        for (CustomFieldCriteria criteria : criterias.getCFCriterias()) {
            search.addCriteria(CriteriaOperation.AND, criteria);
        }
        if (folders != null) {
            search.addCriteria(CriteriaOperation.AND, folders);
        }
        if (assetId != null && !assetId.trim().isEmpty() && !assetId.equals("-1")) {
            search.setAssetId(Integer.valueOf(assetId.trim()));
        }
        return search;
    }

    /** The assets holding the text in any field; quotes come doubled ("O''Hare"). */
    public Search createQSearch(String text) {
        return createQSearch(text, (FoldersCriteria) null);
    }

    public Search createQSearch(String text, FoldersCriteria folders) {
        Search search = createSearch(new CustomFieldCriteriaCollection(), folders, null, "Asset");
        search.addCriteria(CriteriaOperation.AND, new TextCriteria(unquote(text), null));
        return search;
    }

    /** The assets in the role's folders holding the text in any field. */
    public Search createQSearch(String text, Role role) {
        return createQSearch(text, RoleAccess.getRoleAccess(role).getFolderCriteria());
    }

    /**
     * The assets holding the text in any field, as the options say: "Words" ("all", "any" or the
     * whole text), "SortOrder" (the id of the field to sort by).
     */
    public Search createQSearch(String text, Map<String, Object> options) {
        Search search = createSearch(new CustomFieldCriteriaCollection(), null, null, "Asset");
        search.addCriteria(CriteriaOperation.AND, new TextCriteria(unquote(text), (String) options.get("Words")));
        Object sortOrder = options.get("SortOrder");
        if (sortOrder != null && ((String) sortOrder).matches("\\d+")) {
            search.setSortCriteria(Integer.valueOf((String) sortOrder));
        }
        return search;
    }

    /**
     * Limits the criteria to the searcher's country. This client keeps no country field, so they
     * stay as they are.
     */
    public CustomFieldCriteriaCollection countryAccess(CustomFieldCriteriaCollection criterias, String language) {
        return criterias;
    }

    /** A date typed as CustomField/dateFormat says, as a date criteria value ("2026@1@15"). */
    public static String parseDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat(RM.getString("CustomField", "dateFormat", "yyyy-MM-dd"));
        format.setLenient(false);
        try {
            Calendar day = Calendar.getInstance();
            day.setTime(format.parse(date.trim()));
            return day.get(Calendar.YEAR) + "@" + (day.get(Calendar.MONTH) + 1) + "@" + day.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }

    private static String unquote(String text) {
        return text == null ? "" : text.replace("''", "'");
    }
}
