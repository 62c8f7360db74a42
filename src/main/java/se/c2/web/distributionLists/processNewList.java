/*
 * Handles the submit of the new-list form. It turns the posted recipient values into a keyed map
 * and asks the distribution list manager to create a list with the given name and those members.
 * For a myairport client whose role is not exactly ADMIN, a prefix of the role is passed as an
 * extra argument to createList; all other users go through the two-argument form. It then sets a
 * notification message and returns the success forward.
 */
package se.c2.web.distributionLists;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * This class contains method to execute business operations for new list page functionality.
 *
 */
public class processNewList extends EngineAction {

	private static final Logger logger = LoggerFactory.getLogger(processNewList.class.getName());

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                HttpServletResponse response) throws ServletException, IOException {              
            String values [] = request.getParameterValues("RecipList");
            String listName = request.getParameter("listName");
            Map<String, String> recipients = getRecipients(values);     
            
            if( (engine.getClient().equalsIgnoreCase("myairport"))
                   && !engine.getRole().equals("ADMIN") ){
              // This branch needs an underscore in the role. The text before the first '_' is
              // passed, so role ABC_EDITOR gives ABC.
              AirportContext.context().getDistributionListManager().createList(listName, recipients, engine.getRole().substring(0, engine.getRole().indexOf('_')));
            }else
              AirportContext.context().getDistributionListManager().createList(listName, recipients);
            
            request.setAttribute("notify", RM.getString("distributionList", "newListNotification"));
            return mapping.findForward("success");
    }
    
    /**
     * Method to retrieve recipients map
     * @param values - recipients values
     */
    private Map<String, String> getRecipients(String values []){
      Map<String, String> recipients = new HashMap<String, String>();
      int i =0;
      for(; values != null && i < values.length; i++){
        recipients.put("Recipient_" + i , values[i]);
      }
      return recipients;
    }
}
