package se.c2.web.role.actions.create;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reuses the NewRoleActions flow but merges checkbox state into the session instead of replacing
 * the request parameters.
 */
public class ChangeRoleActions  extends NewRoleActions{
    private static final Logger logger = LoggerFactory.getLogger(ChangeRoleActions.class.getName());
    
    /**
     * This method helps in setting the request parameters to the session. To do this it uses the method 
     * getActionsChecked by passing the request and the previous actions 
     * made to the session so that, if the user navigates back and forth the changes made in same session should persists. This is used 
     * as it is not desirable to use separate HashMaps for new role creation and change role.
     * @param request
     */
    @Override
    protected void setParametersToSession(HttpServletRequest request) {
        HttpSession httpSession = request.getSession();
        // The session map is updated in place and set back, so selections made on earlier pages of
        // the same session survive.
        Map<String, String> previousActions = (Map<String, String>)httpSession.getAttribute("actionsChecked");
        Map<String, String> actionsChecked = getActionsChecked(request, previousActions);
        httpSession.setAttribute("actionsChecked", actionsChecked);


        Map<String, String> previousCF = (Map<String,String>)httpSession.getAttribute("cf4ActionsChecked");
        Map<String, String> customFieldsActions = getCustomFieldForActionsChecked(request, previousCF);
        // The custom field map is stored only when non-empty. If nothing was stored before and
        // nothing is checked, the attribute stays absent.
        if(customFieldsActions!=null && !customFieldsActions.isEmpty()) {
            httpSession.setAttribute("cf4ActionsChecked", customFieldsActions);
        }
    }    


    /**
     * This method helps in retrieving the checked actions from the previous page and merging them into
     * previousActions so that, if the user navigates back and forth the changes made in same session should persists.
     * @param request
     * @param previousActions
     * @return the updated map of checked actions
     */
    public static Map<String, String> getActionsChecked(HttpServletRequest request, Map<String, String> previousActions) {
        // Reads action0, action1, ... and stops at the first missing index, so any gap ends the
        // scan. An empty or missing status unchecks the action. Any other value stores "checked". For
        // example, action0=view with status0="" and action1=edit with status1="on" removes view
        // and adds edit.
        String actionName ="", status ="";
        int i = 0;
        if(previousActions == null) {
            previousActions = new HashMap<String, String>();
        }
        actionName = request.getParameter("action"+i);
        while (actionName != null) {
            status = request.getParameter("status"+i);
            if(status == null || status.isEmpty()){
                previousActions.remove(actionName);
            } else {
                previousActions.put(actionName, "checked");
            }
            i++;
            actionName = request.getParameter("action"+i);
        }
        return previousActions;
    }

    /**
     * This method helps in retrieving the checked custom fields from the previous page and merging them into
     * previousData so that, if the user navigates back and forth the changes made in same session should persists.
     * @param request
     * @param previousData
     * @return the updated map of checked custom fields
     */
    public static Map<String, String> getCustomFieldForActionsChecked(HttpServletRequest request, Map<String, String> previousData) {
        String cf4ActionName ="", status ="";
        int i = 0;
        if(previousData == null) {
            previousData = new HashMap<String, String>();
        }
        try {
            logger.debug("** getCustomFieldForActionsChecked :: previousData antes = " + previousData);
            // Uses name<i>/status<i> pairs. Unlike getActionsChecked, a missing status counts as
            // checked.
            cf4ActionName = request.getParameter("name"+i);
            status = request.getParameter("status"+i);
            while (cf4ActionName != null) {
                if(status!=null && status.isEmpty()){
                    if(!previousData.isEmpty() && previousData.containsKey(cf4ActionName)) {
                        previousData.remove(cf4ActionName);
                    }
                } else {    
                    previousData.put(cf4ActionName, "checked");
                }
               i++;
               cf4ActionName = request.getParameter("name"+i);
               status = request.getParameter("status"+i);
            }
        } catch(Exception ex) {
            // On an exception the map is returned merged only up to the failing index.
            ex.printStackTrace();
        }
        logger.debug("** getCustomFieldForActionsChecked :: previousData = " + previousData);
        return previousData;
    }
}
