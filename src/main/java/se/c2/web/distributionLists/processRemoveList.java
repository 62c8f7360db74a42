/*
 * Handles the remove-list request by converting every request parameter to a string map. That map
 * goes to the distribution list manager, which picks the lists to remove from it. Any exception
 * during conversion or removal sets a resource error message and returns the fatal error forward.
 * On success a removal notification is set and the success forward returned.
 */
package se.c2.web.distributionLists;

import java.io.IOException;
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
import se.c2.business.util.RequestParametersConvertor;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * This class contains method to execute business operations for remove list functionality.
 *
 */
public class processRemoveList extends EngineAction {

	private static final Logger logger = LoggerFactory.getLogger(processRemoveList.class.getName());

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                HttpServletResponse response) throws ServletException, IOException {
            try {
                Map<String, String> params = RequestParametersConvertor.loadAllParametersAsStrings(request);
                AirportContext.context().getDistributionListManager().removeDistributionLists(params);
                
            } catch (Exception e) {
                String errorMsg = RM.getString("Error", "errorMessage");
                request.setAttribute("errorMsg", errorMsg);
                e.printStackTrace();
                return mapping.findForward("fatalError");
            }
            request.setAttribute("notify", RM.getString("distributionList", "removeListNotification"));
            return mapping.findForward("success");
    }
}
