/*
 * Turns a submitted order form into a saved order. The request parameters become a flat string
 * map, and `OrderFacade` converts it into one parameter map per asset. `createOrder` builds the
 * `Order` from these maps and from custom field values read off the request. When saving returns
 * "-1", the action sends a notification, stores download statistics, and sends the order message.
 * It then clears the order id and name from the HTTP session and forwards by action name. Any
 * other save code, or a messaging failure, forwards to `fatalError` with a localized message.
 */
package se.c2.web.order.actions;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.CustomFieldCollection;
import se.c2.business.customfield.DescriptorPanelBuilder;
import se.c2.business.customfield.DescriptorPanelBuilderFactory;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.role.Role;
import se.c2.business.entity.user.selfidentifieduser.SelfIdentifiedUser;
import se.c2.business.entity.user.usersession.UserSession;
import se.c2.business.messaging.MessagingFacade;
import se.c2.business.order.DownloadStatistics;
import se.c2.business.order.Order;
import se.c2.business.order.OrderFacade;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.exceptions.user.SessionException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class ProcessOrder extends EngineAction {

  private static final Logger logger = LoggerFactory.getLogger(ProcessOrder.class.getName());	
	
  @Override
  public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
    HttpServletResponse response) throws ServletException, IOException {
    HttpSession httpSession = request.getSession();
    OrderFacade orderFacade = new OrderFacade();
    // The action name decides two things: whether an existing order id from the session is reused
    // in `createOrder`, and which success forward is chosen.
    String actionName = request.getParameter("ActionName");
    Map<String, String> requestAsHash = RequestParametersConvertor.loadAllParametersAsStrings(request);
    // Each map describes one asset. Its "assetId" and "fileFormat" entries are read again when
    // statistics are stored, and the same list is passed to the messaging call.
    List<Map<String, String>> htParams = orderFacade.setAssetListParameters(actionName, requestAsHash);
    Order order = createOrder(actionName, request, htParams);
    String errorCode = AirportContext.context().getOrderManager().saveOrder(order);
    // Only the code "-1" leads to the success path. Every other value is logged and ends in
    // `fatalError`.
    if (errorCode.equals("-1")) {
        // send notification before removing the order data from the session
        orderFacade.sendNotification(order);
      storeDownloadStatistics(htParams);

  		// A messaging failure returns `fatalError` after the order has already been saved,
  		// notified and counted, and before the session's order id and name are removed.
  		try {
      	MessagingFacade messageFacade = new MessagingFacade();
      	logger.debug("htParams = " + htParams);
        messageFacade.sendOrder(htParams, order.getOrderId(),"advancedOrder" );
  		}catch (Exception e) {
      	logger.error("Error when sending the order message", e);
      	// Router is down
        request.setAttribute("errorMsg", RM.getString("GUI_Error", "errorRouterDown"));
        return mapping.findForward("fatalError");
      	
      }     

      // remove order Id when it has been used
      httpSession.removeAttribute("orderId");
      // The order id and name are removed so that a later action whose name starts with
      // "EditOrder" or ends with "AddToOrderOk" no longer picks up this order's id.
      httpSession.removeAttribute("orderName");

      // Only the exact action "NewOrderToggleOk" gets the toggle confirmation and the
      // `assetToggleAction` session flag. All other actions get `succConfirmOrder`.
      if ("NewOrderToggleOk".equals(actionName)) {
        httpSession.setAttribute("assetToggleAction", "showOrderProcess");
        return mapping.findForward("succConfirmOrderToggle");
      }
      
      return mapping.findForward("succConfirmOrder");
    }
    // errors
    
    logger.error("Errors found when creating an order  errorCode =  " + errorCode);
    request.setAttribute("errorMsg", RM.getString("GUI_Error", "errorProcessing"));
      
    return mapping.findForward("fatalError");
  }

  /**
   * Resolves the login, user session id and email of the current user, then stores one statistics
   * row per asset map. If there is no session, or a `SessionException` occurs, the login stays
   * null and no rows are stored.
   */
  private void storeDownloadStatistics(List<Map<String, String>> htParams) {
    String login = null;
    String userSession = "";
    String email = "";
    UserSession usObject;
    Map<String, String> params;

    try {
      Session session = Session.getSession();
      if (session != null) {
        User user = session.getUser();
        login = user.getLogin();
        userSession = session.getUserSessionID();
        // Users with the flag 1 take their email from the self-identified user record found
        // through their user session. All other users take it from their own account.
        if (user.getSelfIdentifiedUser() == 1) {
          params = new HashMap<String, String>();
          params.put("id", userSession);
          usObject = new UserSession();
          usObject = AirportContext.context().getUserSessionManager().retrieveUserSession(usObject, params);
          if (usObject != null) {
            // get the user email to store in stastics table
            params = new HashMap<String, String>();
            params.put("id", usObject.getSelfIdentifiedUser());
            SelfIdentifiedUser suObject = new SelfIdentifiedUser();
            suObject = AirportContext.context().getSelfIdentifiedUserManager()
                .retrieveUser(suObject, params);
            if (suObject != null) {
              // Because `email` starts as "", any non-null email on the record replaces it.
              if (suObject.getEmail() != null && !suObject.getEmail().equals(email)) {
                email = suObject.getEmail();
              }
            }
          }
        }
        else {
          email = user.getEmail(); 
        }
      }
    }
    catch (SessionException e) {
    	//Session is expired...
    	logger.error("",e);
    }

    // A `NumberFormatException` from a bad "assetId" is logged, and the loop carries on with the
    // next asset.
    for (Map<String,String> param: htParams) {
      // if we know who the user is, the download has in one or other way
      // been successful!
      if (login != null) {
        try {
          DownloadStatistics ds;
          // The six-argument constructor, which includes the email, is used only when an email was
          // found.
          if (email == null || email.length() == 0) {
            ds = new DownloadStatistics(Integer.parseInt(param.get("assetId")), param.get("fileFormat"),
                "", login, userSession);
          }
          else {
            ds = new DownloadStatistics(Integer.parseInt(param.get("assetId")), param.get("fileFormat"),
                "", login, userSession, email);
          }
          ds.store();
        }
        catch (NumberFormatException e) {
        	logger.error("Error saving statistics for downloaded assets",e);
        }
      }
    }
  }
  
  /**
   * Uses an instance of the Order Processor (and the Order Manager) to create
   * an order.
   * @return Order
   */
  private Order createOrder(String actionName, HttpServletRequest req, List<Map<String,String>> ht) {
    // Reuses the session's order id only for actions that start with "EditOrder" or end with
    // "AddToOrderOk". For example, "EditOrderOk" edits the stored order, while "NewOrderOk" passes
    // null and creates a new one.
    String orderId = null;
    if (actionName != null && (actionName.startsWith("EditOrder") || actionName.endsWith("AddToOrderOk")))
    	orderId = (String)req.getSession().getAttribute("orderId");
    // orderId stays null for a new order
    Session session = Session.getSession();
    
    Map<Integer, List<String>> cf = getCustomFieldsValues(req);
    
    Order order = AirportContext.context().getOrderManager()
        .createOrder(orderId, "highResolution", "CustomOrder", cf, ht, session.getUser());
    
    // The name is overwritten whenever the parameter is present, including when it is empty.
    String name = req.getParameter("orderName");
    if (name != null) {
      order.setName(name);
    }
    logger.debug("order.getTransformParams = " + order.getTransformParams());

    return order;
  }
  
  /**
   * @return Map with all the customfield ids and values
   */
  private Map<Integer, List<String>> getCustomFieldsValues(HttpServletRequest req) {
    // Collects the custom fields for the user's default role, operation 17 and the current
    // locale's language. Each field gets a builder instance created from its implementing class
    // name, and the builder reads the field's values from the request parameters. Fields whose
    // builder returns null are left out. A field whose class can't be instantiated is logged and
    // skipped, and the loop continues.
    Role role = Session.getSession().getUser().getDefaultRole();
    CustomFieldCollection col = AirportContext.context().getCustomFieldManager()
        .getCustomFieldsWithOperationCollection(role, 17, 
            RM.getLocale().getLanguage());
    Map<Integer, List<String>> hash = new HashMap<Integer, List<String>>();
    for (CustomField cField : col.getCustomFields()) {
      try {
        DescriptorPanelBuilder htmlCustomField = DescriptorPanelBuilderFactory.getInstance(cField.getImplementedBy());
        htmlCustomField.setCustomField(cField);
        Map<String, String[]> parameters = RequestParametersConvertor.loadAllParameters(req);
        List<String> values = htmlCustomField.getValues(17, parameters);  
        
        if (values != null) {
          hash.put(cField.getId(), values);
        }
      }catch (ReflectiveOperationException roe) {
        logger.error("Failed to create implementation class instance for " + cField.getImplementedBy(), roe);
      }
    }
    
    return hash;
  }
} // END ProcessOrder
