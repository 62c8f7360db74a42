package se.c2.util.struts;

import com.google.inject.Singleton;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.RequestProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.monitoring.WebMonitor;
import se.c2.monitoring.Monitor;
import se.c2.monitoring.MonitorEventProcessor;
import se.c2.util.resources.RM;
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
