/*
 * Fills the custom-field admin page with the languages, the current language and the editable
 * domain-type custom fields, then forwards to "success". The static getFields builds that list and
 * takes a flag that widens it to editable fields of every type.
 */
package se.c2.web.administration.customfields;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.role.Role;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.util.ServletManager;

public class EditDomainValues extends EngineAction{ 

         
        @Override
        public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServletManager.cacheDisabled(request, response); //don't cache this page
        request.setAttribute("pageName", "adminCustomFields");
    	request.setAttribute("operation", "fileTools");
    	//fill the languages from RM
    	request.setAttribute("languages", RM.getLanguages());
    	request.setAttribute("currentLanguage", RM.getLanguage());
    	//fill in the type domain custom field list
        request.setAttribute("domainCfList", getFields(true));
               
        return mapping.findForward("success");  
	}

	/**
	 * Reads the fields visible to the session user's role, or every field in the current language
	 * when the user has no role. A field is kept only if it is not a hardfact and not in the
	 * non-editable id list, and, when showOnlyDomain is true, only if its type is "Domain". The
	 * source order is kept, and an empty source gives an empty list.
	 */
	public static List<CustomField> getFields(boolean showOnlyDomain) {
		
		Session session = Session.getSession();
		User user = session.getUser();
		Role role = user.getRole();
		
		//hard coded fields that are not editable here
		ArrayList<Integer> nonEditableFields = getNonEditableFields();
		
		List<CustomField> fields = null;
		if (role == null) {
			fields = AirportContext.context().getCustomFieldManager().getAllCustomFields(RM.getLanguage()).getCustomFields();
		} else {
			fields = AirportContext.context().getCustomFieldManager().getAllCustomFields(role, Integer.valueOf(2), RM.getLanguage()).getCustomFields();
		}

		ArrayList<CustomField> results = new ArrayList<CustomField>();

		for(CustomField cf : fields) {
			if (!CustomField.isHardfact(cf.getId())) {
				// Equivalent to !showOnlyDomain || type is "Domain", so with showOnlyDomain false
				// every type passes this test.
				if ((showOnlyDomain && cf.getType().equals("Domain")) || !showOnlyDomain) {
					if(!nonEditableFields.contains(cf.getId())) {
						results.add(cf);
					}
				}
			}
		}
		
		return results;
	}
	
	//ids of the fields that are not shown in the admin section
	private static ArrayList<Integer> getNonEditableFields () {
		// A new list is built on each call, so a caller may modify the result without affecting
		// later calls.
		ArrayList<Integer> nonEditable = new ArrayList<Integer>();
		nonEditable.add(Integer.valueOf(380));
		nonEditable.add(Integer.valueOf(385));
		nonEditable.add(Integer.valueOf(390));
		nonEditable.add(Integer.valueOf(355));
		nonEditable.add(Integer.valueOf(350));
		return nonEditable;
	}
}
