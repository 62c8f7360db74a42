package se.c2.web.statistics.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;

import se.c2.business.entity.user.Session;
import se.c2.business.util.SWDate;
import se.c2.engine.Engine;
import se.c2.monitoring.Report;
import se.c2.monitoring.StatisticsData;
import se.c2.util.resources.RM;
import se.c2.web.statistics.forms.StatisticsForm;
import se.c2.web.util.Utilities;

@Singleton
public class ShowStatisticsReport extends HttpServlet {

	/**
	 * Servlet Call
	 * 
	 * @param req - ServletRequest
	 * @param res - ServletResponse
	 * @throws ServletException -
	 * @throws IOException -
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException { 
		// GET and POST are handled identically.
		doPost(req, res);
	}

	/**
	 * Servlet Call
	 * 
	 * @param req - ServletRequest
	 * @param res - ServletResponse
	 * @throws ServletException - 
	 * @throws IOException - 
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {

		try {
			HttpSession httpSession = req.getSession();
			Engine engine = (Engine) httpSession.getAttribute("engine");
			Session.getSession();
			RM.register(Utilities.getClientName(getServletContext().getRealPath("")));
			RM.setSessionId(engine.getSessionId());


			// The session must hold "engine" and "statisticsForm". The ChartData is looked up
			// under the form's current actionName.
			StatisticsForm sf = (StatisticsForm)httpSession.getAttribute("statisticsForm");
			ChartData cd = (ChartData)httpSession.getAttribute(sf.getActionName());
			StatisticsData st = engine.getStatistics();
			
			//_____ Setting up all search criteria from input fields ________//
			
			if(cd.getAllRange().equals("no")){
				int year = cd.getFromYear();
				int month = cd.getFromMonth();
				int day = cd.getFromDay();
				SWDate d = new SWDate(year,month,day,0,0,0);
				st.setFrom(d);
				year = cd.getToYear();
				month = cd.getToMonth();
				day = cd.getToDay();
				d = new SWDate(year,month,day,0,0,0);
				st.setTo(d);
			}
			
			//Selected function
			String advancedFunction = cd.getAdvancedFunction();
			// A non-empty advanced function overrides the basic one. The values legend below
			// applies the same choice.
			if (advancedFunction!=null && !advancedFunction.isEmpty())
				st.setFunction(advancedFunction);				
			else
				st.setFunction(cd.getBasicFunction());
			
			// "overview" uses interval and totals, where a null or non-"yes" value means no
			// totals. Every other action uses a top-users limit instead, the search also its field.
			if(cd.getActionName().equals("overview")){
				st.setInterval(cd.getInterval());
				if(cd.getDisplayTotals()!=null){
					if(cd.getDisplayTotals().equals("yes")){
						st.setDisplayTotals(true);
					} else {
						st.setDisplayTotals(false);
					}
				} else {
					st.setDisplayTotals(false);
				}
			} else {
				if(cd.getAllUsers()!=null){
					if(cd.getAllUsers().equals("yes")){
						// -1 is passed when all users are requested. Otherwise topX is the limit.
						st.setTopUsers(-1);
					}else{
						st.setTopUsers(cd.getTopX());
					}
				} else {
					st.setTopUsers(cd.getTopX());
				}
				if(cd.getActionName().equals("search")){
					st.setSearchField(cd.getSearchField());
					st.setSuccessful(cd.getSuccessful());
				}
			}
			
			Report report = new Report();
			
			Map<String, Integer> chartTypes = getChartTypes();
			String chartType = cd.getChartType();
			//unknown chart types default to horizontal bar
			int chartReferenceType = chartTypes.get(chartType) == null ? 4 : chartTypes.get(chartType);
			
			report.setChartType(chartReferenceType);
			//Values legend
			if (advancedFunction!=null && !advancedFunction.isEmpty())
				report.setValuesLegend(RM.getString("StatisticsFunction", advancedFunction));
			else
				report.setValuesLegend(RM.getString("StatisticsFunction", cd.getBasicFunction()));
			//Categories legend
			if(cd.getActionName().equals("overview")){
	            String date = RM.getString("StatisticsData", "chartDateLabel");
				report.setCategoriesLegend(date);
			} else report.setCategoriesLegend("");
			//Title
			
			report.setTitle("");
			// generating report
			
			String file = report.generateReport(st);
			// The generated file is streamed as raw bytes. On any exception the trace is printed
			// and an error status is returned to the client.
			res.setContentType("application/octet-stream");
			OutputStream os = res.getOutputStream();
			write(os, file);
		}catch (FileNotFoundException fnfe){
			fnfe.printStackTrace();
			fail(res, fnfe);
		}catch (IOException  ioe){
			ioe.printStackTrace();
			fail(res, ioe);
		}  catch (Exception e) {
			e.printStackTrace();
			fail(res, e);
		}
	}
	/**
	 * Writes the file to response.
	 * 
	 * @param outs the output stream
	 * @param location - the file location
	 * @throws FileNotFoundException -
	 * @throws IOException -
	 */
	private void write(OutputStream outs, String location) throws FileNotFoundException, IOException { // NOSONAR
		//get the file
		try (FileInputStream fis = new FileInputStream(location)) { // NOSONAR
			IOUtils.copy(fis, outs);
		}
		outs.flush();
	}
	
	private void fail(HttpServletResponse res, Exception e) throws IOException {
		if (res.isCommitted()) {
			throw new IOException(e);
		}
		res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}

	private Map<String, Integer> getChartTypes() {
		Map<String, Integer> chartTypes = new HashMap<>();
		chartTypes.put("line", 0);
		chartTypes.put("area", 1);
		chartTypes.put("verticalbar", 2);
		chartTypes.put("verticalbar3d", 3);
		chartTypes.put("horizontalbar3d", 5);
		chartTypes.put("horizontalbar", 4);
		return chartTypes;
	}
}
