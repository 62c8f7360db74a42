package se.c2.util.struts;

import com.google.inject.Singleton;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.RequestProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.monitoring.WebMonitor;
import se.c2.monitoring.Monitor;
import se.c2.monitoring.MonitorEventProcessor;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.util.Utilities;

/**
 * This class is made to separate any setup that we need that is dependent on
 * the aspects of DI.
 * 
 * Currently we provide these for the scope of pre- and post-processing for the
 * front controller. Incidentally, this also acts as the place for setting up
 * things like monitoring and client information.
 */
@Singleton
public class FrontController extends RequestProcessor {
	private static final Logger logger = LoggerFactory.getLogger(FrontController.class.getName());
	
	/**
	 * Sets up various things like monitoring and client information.
	 */
	@Override
	protected boolean processPreprocess(
			HttpServletRequest request,
			HttpServletResponse response) {
		logStart(request.getServletPath());
		return super.processPreprocess(request, response);
	}
	
	/**
	 * Clears various things like running the resource manager and monitoring
	 * event processor, once the request and its view are done.
	 */
	@Override
	public void process(
			HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		try {
			super.process(request, response);
		} finally {
			logEnd();
		}
	}
	
	/**
	 * Gives each request its own instance of an EngineAction, since an EngineAction keeps the
	 * request and its engine in fields.
	 */
	@Override
	protected Action processActionCreate(
			HttpServletRequest request,
			HttpServletResponse response,
			ActionMapping mapping) throws IOException {
		Action action = super.processActionCreate(request, response, mapping);
		if (!(action instanceof EngineAction)) {
			return action;
		}
		try {
			Action own = action.getClass().getDeclaredConstructor().newInstance();
			own.setServlet(this.servlet);
			return own;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + mapping.getType(), e);
		}
	}
	
	private void logStart(String path) {
		RM.register(Utilities.getClientName(this.getServletContext().getRealPath("")));
		WebMonitor wMonitor = Monitor.getWebMonitor();
		if (wMonitor != null) {
			wMonitor.setJspStartTime(System.currentTimeMillis()); // Save time.
			wMonitor.setJspName(path != null ? Utilities.extractURIName(path) : "NO JSP USED"); // Get name.
		}
	}
	
	private void logEnd() {
		RM.register(Utilities.getClientName(this.getServletContext().getRealPath("")));
		WebMonitor wMonitor = Monitor.getWebMonitor();
		if (wMonitor != null) {
			wMonitor.setEndTime(System.currentTimeMillis()); // Save end time for later analysis.
		}
		
		// Hand off to monitor.
		MonitorEventProcessor.process(Monitor.getMonitor());
		
		RM.realUnregister();
	}
}
