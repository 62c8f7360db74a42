/*
 * Shows a saved order after its files were downloaded. When an `orderId` parameter is present, it
 * loads that order, computes its zip file name, and forwards to `succOrderView` with both as
 * request attributes. Without an id, it forwards to the client-specific order download login path.
 */
package se.c2.web.order.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.order.Order;
import se.c2.business.order.OrderFacade;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * 
 * Used to show the order page after downloading the files.
 */
public class OrderView extends EngineAction {

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
	  HttpServletResponse response) throws ServletException, IOException {
		String orderId = request.getParameter("orderId");
		OrderFacade facade = new OrderFacade();
		// `Integer.decode` also accepts hex and octal forms, so "0x10" loads order 16.
		if (orderId != null && !orderId.isEmpty()) {
			// get the order
			Order order = AirportContext.context().getOrderManager().getOrder(Integer.decode(orderId));
			
			String orderName = facade.getOrderZipFileName(order);
			
			request.setAttribute("order", order);
			request.setAttribute("zipFileName", orderName);
			
			return mapping.findForward("succOrderView");
			
		}
		else {
			// The path is built from the client name, for example
			// "/<client>/downloadOrderLogin.do".
			return new ActionForward("/" + RM.getClientName() + "/downloadOrderLogin.do");
		}
	}
	
}
