/*
 * Loads one domain custom field, chosen by the id parameter, in the requested language, or in the
 * current one when no language is given. It puts on the request the field's name, its domain
 * elements and a map from encoded codes to current-language values for the admin page. The map
 * keys use the "code@element}element" layout that ChangeFieldValue.getValues splits back into
 * per-language elements.
 */
package se.c2.web.administration.customfields;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.DomainCustomField;
import se.c2.business.customfield.DomainElement;
import se.c2.business.customfield.DomainValues;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * Class for CF (Customfields) admin tool 
 *
 */

public class FieldSelected extends EngineAction{
       
        @Override
        public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		        
        	//get the chosen CF
        	String id = Strings.nullToEmpty(request.getParameter("id"));
        	String language = Strings.isNullOrEmpty(request.getParameter("language")) ? RM.getLanguage() : request.getParameter("language"); 
        	
        	// The cast requires the id to name a domain field, otherwise it throws
        	// ClassCastException; a missing or non-numeric id throws NumberFormatException.
        	DomainCustomField cf = (DomainCustomField)CustomField.getInstance(new Integer(request.getParameter("id")), language);
        	//get the domain value-index List
        	DomainValues dv = DomainCustomField.getDomainValuesInstance(Integer.parseInt(request.getParameter("id")), cf.getCodeValuesInstance(), language);
        	//set the attributes for the jsp page
        	
			request.setAttribute( "id", id );        	
        	request.setAttribute("fieldName", cf.getName());
        	request.setAttribute("dValues", dv.getElements());
        	request.setAttribute("codeValueMap",getCodesAndValues(dv.getElements(), dv));
        	
        	//fill the languages from RM
        	request.setAttribute("languages", RM.getLanguages());
        	//send forward
			return mapping.findForward( "success" );  
	}   
        
		//place the code with the first element and the other languages at the end
	private Map<String, String> getCodesAndValues(
			List<? extends DomainElement> dValues, DomainValues dv) {
		final String currentLanguage = RM.getLanguage();
		Map<String, String> result = new HashMap<String, String>();
		for (DomainElement element : dValues) {
			String dValue="";
			// Each key is the code plus "@" and one element per configured language, in the order
			// 1 to languageIndex, each followed by "}". With code 7 and languages en and sv
			// holding Red and Röd, the key becomes "7@Red}Röd" once the trailing "}" is cut, and
			// the value is Red when en is current.
			String dCode=element.getCode()+"@";
			for(int j=1; j<=Integer.parseInt(RM.getString("Settings", "languageIndex")); j++) {
				//retrieve from DomainValues(db result) the element related to the Code (element.getCode())
				DomainElement de =dv.getElementFromCode(element.getCode(), RM.getString("Settings", "language"+j));
				dCode=dCode+de.getElement()+"}";
				if(RM.getString("Settings", "language"+j).equals(currentLanguage)){
					dValue=de.getElement();
				}
			}	
			dCode=dCode.substring(0, dCode.length()-1);		
			result.put(dCode, dValue);
		}
		return result;
	}
	
}
