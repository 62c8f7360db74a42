/*
 * Prepares the page that edits one domain value. It splits the posted code string into its
 * per-language elements and puts them on the request, together with the code itself, the display
 * index of the current language and the available languages, then forwards to "success".
 */
package se.c2.web.administration.customfields;

import com.google.common.base.Strings;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.util.ServletManager;

/**
 * Class for changing a CF value for a domain field
 * 
 */
public class ChangeFieldValue extends EngineAction {
        private static final String AT_SEPARATOR = "@";
        private final static  String PIPE_SEPARATOR = "|";
      
        @Override
        public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        	ServletManager.cacheDisabled(request, response); //don't cache this page
        	//get the value from the former page
        		String code = Strings.nullToEmpty(request.getParameter("code"));
        		String[] valueArr = getValues(code);
        		String dispCode = getDisplayCode();	
        		request.setAttribute("code", code); 
        		request.setAttribute("displayCode", dispCode);
        		//get available languages
        		request.setAttribute("languages", RM.getLanguages());  
        		request.setAttribute("values", valueArr);
             
                return mapping.findForward("success");  
        }  
              
        /**
         * Cuts the action prefix up to the first "|" and then the code up to the first "@", and
         * splits the rest on "}"; "changed|7@Red}Rot" gives ["Red", "Rot"]. Without "|", indexOf
         * gives -1 so nothing is cut, and an empty code yields one empty element.
         */
        private String[] getValues(String code) {
	      //remove the unused elements 
	        String codeWithoutAction=code.substring((code.indexOf(PIPE_SEPARATOR) + 1), code.length());
	        if(codeWithoutAction.contains(AT_SEPARATOR))
	        	codeWithoutAction=codeWithoutAction.substring((codeWithoutAction.indexOf(AT_SEPARATOR)+1), codeWithoutAction.length());       
	        return codeWithoutAction.split("}");
        }

		/**
		 * Scans languages 1 to the Settings languageIndex and returns the 1-based index whose
		 * configured name equals the current language, the last match winning; "1" when none
		 * match, and a non-numeric languageIndex throws NumberFormatException.
		 */
		private String getDisplayCode() throws NumberFormatException {
			//retrieve the index related to the current language
			String dispCode="1";
			for(int i=1; i<=Integer.parseInt(RM.getString("Settings", "languageIndex")); i++){
				if(RM.getString("Settings", "language"+i).equals(RM.getLanguage())){
					dispCode=""+i;
				}
			}
			return dispCode;
		}
 }
