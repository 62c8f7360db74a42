package se.c2.web.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/* TODO add some sort of utility for checking request parameters and then
 * redistribute common actions into this class (because there is a lot of
 * redundancy)
 */
public class GenericEngineAction extends EngineAction {

  public ActionForward process(ActionMapping mapping,
      ActionForm form,
      HttpServletRequest req,
      HttpServletResponse res)
  throws ServletException, IOException
  {
    return mapping.findForward("success");
  }
}
