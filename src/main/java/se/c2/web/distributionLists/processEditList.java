/*
 * Handles the submit of the edit-list form. It parses the list id, renames that distribution list,
 * deletes all of its members and then creates them again from the submitted recipient values. The
 * steps run in that order against the distribution list manager from the airport context, so the
 * stored members end up as the submitted set. A missing or non-numeric id goes to the fatal error
 * forward with a resource message; otherwise a notification message is set and the success forward
 * returned.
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
import se.c2.business.entity.distributionlists.DistributionList;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * This class contains method to execute business operations for edit list page functionality.
 *
 */
public class processEditList extends EngineAction {

	private static final Logger logger = LoggerFactory.getLogger(processEditList.class.getName());

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                HttpServletResponse response) throws ServletException, IOException {
            try {              
              int i = 0;              
              Map<String, String> recipients = new HashMap<String, String>();
              String listId = request.getParameter("listId");
              String values [] = request.getParameterValues("RecipList");
              String listName = request.getParameter("listName");
              
              // Parsing happens before any manager call. A null or non-numeric listId such as
              // "12a" throws NumberFormatException before the list is touched.
              DistributionList list = new DistributionList(Integer.parseInt(listId));           
              list.setDistributionListName(listName);
              AirportContext.context().getDistributionListManager().updateNews(list);               
              // Members are deleted before createMembers, so the old member set is replaced rather
              // than added to.
              AirportContext.context().getDistributionListManager().deleteDistributionMembers(listId);
              
              // Keys run Recipient_0, Recipient_1 and so on in submission order. With no RecipList
              // parameter, createMembers receives an empty map.
              for(; values != null && i < values.length; i++){
                recipients.put("Recipient_" + i , values[i]);
              }
              AirportContext.context().getDistributionListManager().createMembers(Integer.parseInt(listId), recipients);              
            } catch (NumberFormatException e) {
              String errorMsg = RM.getString("Error", "errorMessage");
              request.setAttribute("errorMsg", errorMsg);
              e.printStackTrace();
              return mapping.findForward("fatalError");
            }    
            request.setAttribute("notify", RM.getString("distributionList", "editListNotification"));
            return mapping.findForward("success");
    }
}
