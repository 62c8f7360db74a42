/*
 * Decides whether a page button is shown for the logged-in user. Entries of the
 * OperationVisibility resource, each "visible,action", are parsed into Records kept in a static
 * map keyed by application path plus the entry key. The map is reloaded when a requested key is
 * missing and whenever the resource reports a change. A lookup prefers a role-specific key over
 * the plain one. A button shows only if its record is visible and the user holds the right named
 * by its action.
 */
package se.c2.web.results.actions.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import se.c2.business.entity.user.Session;
import se.c2.util.resources.RM;
import se.c2.web.util.WebRightsMap;

public class ButtonsVisibility
{
    private static final String VISIBILITY_PROPERTY_FILE = "OperationVisibility";

    /**
     * One parsed entry: the visibility flag and the right name checked through WebRightsMap.
     */
    public static class Record
    {
        public boolean visible;
        String action;
    }

    private static final Map<String, Record> visibility = new HashMap<>();

    /**
     * Registers the reload listener once, when the class is first initialized.
     */
    static
    {
        RM.addPropertyChangeListener(VISIBILITY_PROPERTY_FILE, new VisibilityListener(), RM.getClientName());
    }

    /**
     * Any exception, including one from the session lookup, yields false, so a failed check hides
     * the button.
     */
    public static boolean isVisible(String pageName, String buttonName)
    {
        boolean result = false;
        try
        {
            result = getButtonVisibility(pageName, buttonName);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    private static boolean getButtonVisibility(String pageName, String actionName) throws Exception
    {
        String application = RM.getApplicationPath();
        String key = application + pageName + "." + actionName;
        // A key missing from the map triggers a full reload of every entry while holding the class
        // lock.
        synchronized (ButtonsVisibility.class)
        {
            if (!visibility.containsKey(key))
            {
                loadVisibility();
            }
        }
        String roleName = getLoggedRoleName();
        Record record = getRecord(key, roleName);
        // A malformed entry has visible false, so the right check is skipped and its null action
        // is never passed on.
        return record != null && record.visible && WebRightsMap.hasRightTo(record.action);
    }

    /**
     * For key K and role R, an entry "K.R" wins over K; if neither exists the result is null.
     */
    private static synchronized Record getRecord(String key, String roleName)
    {
        Record r = null;
        if (visibility.containsKey(key + "." + roleName))
        {
            r = visibility.get(key + "." + roleName);
        }
        else if (visibility.containsKey(key))
        {
            r = visibility.get(key);
        }
        return r;
    }

    /**
     * Clears the map, then refills it. Being static synchronized, it holds the same class lock as
     * getRecord and the block in getButtonVisibility, so those never see a half-filled map.
     */
    private static synchronized void loadVisibility()
    {
        String application = RM.getApplicationPath();
        visibility.clear();

        List<String> keys = RM.getKeys(VISIBILITY_PROPERTY_FILE);
        if (keys != null)
        {
            for (String key : keys)
            {
                String value = RM.getString(VISIBILITY_PROPERTY_FILE, key);
                Record r = readRecord(value);
                visibility.put(application + key, r);
            }
        }
    }

    private static String getLoggedRoleName() throws Exception
    {
        return Session.getSession().getUser().getDefaultRole().getName();
    }

    /**
     * Anything other than exactly two comma-separated tokens gives an invisible record with no
     * action. Boolean.valueOf treats any text but "true" in any case as false.
     */
    private static Record readRecord(String value)
    {
        Record r = new Record();
        StringTokenizer st = new StringTokenizer(value, ",");
        if (st.countTokens() != 2)
        {
            r.visible = Boolean.valueOf("false");
            return r;
        }
        r.visible = Boolean.valueOf(st.nextToken().trim());
        r.action = st.nextToken().trim();
        return r;
    }

    /**
     * Reloads all entries when the OperationVisibility resource changes.
     */
    public static class VisibilityListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            loadVisibility();
        }

    }
}
