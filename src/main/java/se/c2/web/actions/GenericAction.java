package se.c2.web.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.util.resources.RM;
import se.c2.web.util.Utilities;

/**
 * General action for JSP's that don't have a need for any complex checks or
 * logic and can be served up following this simple recipe:
 * <ol>
 *   <li>Register the client name.</li>
 *   <li>Forward the user</li>
 * </ol>
 * But some classes may need this contract in certain instances. It's a pretty
 * bad idea if every JSP was making use this class, however.
 */
public class GenericAction extends Action {
  public ActionForward execute(
      ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response)
  throws Exception
  {
    try
    {
      RM.register(Utilities.getClientName(this.servlet.getServletContext().getRealPath("")));
      
      return mapping.findForward("success");
    }
    catch (NullPointerException npe)
    {
      return mapping.findForward("fatalError");
    }
  }
}
