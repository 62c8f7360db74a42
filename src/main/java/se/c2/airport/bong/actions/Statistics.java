/*
 * Builds cewolf chart data for two statistics tabs, "overview" and "users", one chart per system
 * function. process loads defaults from the StatisticsData resource into instance fields, then
 * dispatches on the action name. An empty name builds both tabs from those defaults. The change_*
 * names only switch the active tab on the form already in the session. The update_* names rebuild
 * one tab from the user's form choices. Each tab's charts go into the session as a ChartData array
 * named after the tab, and a ModuleException forwards to "fatalError".
 */
package se.c2.airport.bong.actions;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import de.laures.cewolf.DatasetProducer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.util.SWDate;
import se.c2.exceptions.ModuleException;
import se.c2.monitoring.Report;
import se.c2.monitoring.StatisticsData;
import se.c2.monitoring.StorageStatistics;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.statistics.forms.StatisticsForm;
import se.c2.web.statistics.util.ChartData;

public class Statistics extends EngineAction {

	/**
	 * Key name for fetching String entry from properties file *
	 */

	public static final String STATISTICS_DATA = "StatisticsData";

	/**
	 * These fields are set at the start of every process call, before any helper reads them;
	 * createChart and getStatisticsData depend on them being filled first.
	 */
	private int DEFAULT_TOP_X;
	private String DEFAULT_INTERVAL;
	private String DEFAULT_OVERVIEW;
	private String DEFAULT_USERS;

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		try{
			DEFAULT_TOP_X = Integer.parseInt(RM.getString(STATISTICS_DATA, "defaultTopX", "10"));
			DEFAULT_INTERVAL = RM.getString(STATISTICS_DATA, "defaultInterval");
			DEFAULT_OVERVIEW = RM.getString(STATISTICS_DATA, "defaultOverviewChartType");
			DEFAULT_USERS = RM.getString(STATISTICS_DATA, "defaultUsersChartType");
			
			// Get properties for storagesize
			String msg = StorageStatistics.getFormattedMaxStorageSize();
			request.setAttribute("storageMsg", msg);
			request.setAttribute("propertiesFile", STATISTICS_DATA);
			
			HttpSession httpSession = request.getSession();
			
			StatisticsData data = engine.getStatistics();
  			
			//Create basic and advanced list for statistics data
			
			final List<SystemFunction> functions = getSystemFunctions(data);

			StatisticsForm statisticsForm = (StatisticsForm) form;
			// A non-empty ActionName request parameter overrides the form's value. If both are
			// missing, the name becomes "", which selects the first-time chart build.
			String actionName = Strings.nullToEmpty(request.getParameter("ActionName"));
			statisticsForm.setActionName(actionName.isEmpty() ? Strings.nullToEmpty(statisticsForm.getActionName()) : actionName);
			
			// The name is never null here because of nullToEmpty. Unknown names hit default and
			// only get the intervals attribute below.
			switch (statisticsForm.getActionName()) {

			case "":
				createChart(statisticsForm, data, httpSession, functions, request);
				break;
			case "change_overview":
				// Only switches the tab flag. It relies on a form stored in the session by an
				// earlier build or update.
				changeAction(httpSession, request, "overview");
				break;
			case "change_users":
				changeAction(httpSession, request, "users");
				break;
			case "update_overview":
				updateAction("overview", statisticsForm, request, functions, DEFAULT_OVERVIEW, httpSession);
				break;
			case "update_users":
				updateAction("users", statisticsForm, request, functions, DEFAULT_USERS, httpSession);
				break;
			default:
				break;
			}
			// Set on every successful path, whatever branch ran.
			request.setAttribute("intervals", data.getIntervals());

			return mapping.findForward("success");
		}catch (ModuleException me) {
            request.setAttribute("errorMsg", RM.getString("Exceptions", me.getCode()));

            return mapping.findForward("fatalError");
		}
	}

	/**
	 * Basic functions come first, then advanced, each tagged with its type. Chart arrays built
	 * later follow this same order. addAll copies the lazy transformed views, so each
	 * SystemFunction is created once.
	 */
	private List<SystemFunction> getSystemFunctions(StatisticsData data) {
		List<SystemFunction> functions = new ArrayList<>();
		functions.addAll(Lists.transform(data.getFunctions("basic"),SystemFunction.toSystemFunction(SystemFunction.FunctionType.BASIC)));
		functions.addAll(Lists.transform(data.getFunctions("advanced"),SystemFunction.toSystemFunction(SystemFunction.FunctionType.ADVANCED)));
		return functions;
	}

	/**
	 * First view: the overview tab is active, dates span the reference date for 7 up to the latest
	 * date, and both tabs are built. The users tab is built before the form's interval is set to
	 * the default; the overview tab is built after.
	 */
	private void createChart(StatisticsForm statisticsForm,StatisticsData statistics, HttpSession httpSession,final List<SystemFunction> functions, HttpServletRequest request) {

		statisticsForm.setActionName("overview");

		setDateAttributes(httpSession, 
				statistics.getEarliestDate(), 
				statistics.getLatestDate() 
				);
		
		statisticsForm.setFromDate(statistics.getReferenceDate(7));
		statisticsForm.setToDate(statistics.getLatestDate());
		statisticsForm.setDefaults(DEFAULT_TOP_X);
		
		setChartDataModels("users", functions,	statisticsForm, DEFAULT_USERS, httpSession);

		statisticsForm.setInterval(DEFAULT_INTERVAL);

		setChartDataModels("overview", functions, statisticsForm, DEFAULT_OVERVIEW, httpSession);

		httpSession.setAttribute("statisticsForm", statisticsForm);
		
		// Overview is the active tab, so its button is disabled and the users button enabled, the
		// same as changeAction with "overview".
		request.setAttribute("overviewStatus", "disabled");
		request.setAttribute("usersStatus", "enabled");
		
	}

	/**
	 * Set date attributes to be used for calender
	 * 
	 * @param httpSession
	 * @param min earliest date
	 * @param max latest date
	 */
	private void setDateAttributes(HttpSession httpSession, 
								   SWDate min, 
								   SWDate max) {
		httpSession.setAttribute("latestYear",	String.valueOf(max.getYear()));
		httpSession.setAttribute("latestMonth", String.valueOf(max.getMonth()));
		httpSession.setAttribute("latestDay",	String.valueOf(max.getDay()));
		httpSession.setAttribute("earliestYear",	String.valueOf(min.getYear()));
		httpSession.setAttribute("earliestMonth",String.valueOf(min.getMonth()));
		httpSession.setAttribute("earliestDay", 	String.valueOf(min.getDay()));
	}

	/**
	 * Each function's StatisticsData, form function names and ChartData are refreshed in place.
	 * The resulting array is stored under the tab name, "users" or "overview".
	 */
	private void setChartDataModels(final String action, final List<SystemFunction> functions, final StatisticsForm statisticsForm, String chartType, HttpSession httpSession) {
		for (SystemFunction function : functions) {
			StatisticsData statistics = getStatisticsData(action,	statisticsForm, function);
			
			function.setStatisticsData(statistics);
			setFormFunctions(function, statisticsForm);
			function.setChartData(new ChartData(statisticsForm, action,chartType, (new Report()).getDataModel(statistics)));
		}
		httpSession.setAttribute(action, Lists.transform(functions, SystemFunction.TO_CHART_DATA).toArray(new ChartData[functions.size()]));
	}
	

	/**
	 * Get new statistics data for a function
	 * 
	 * @param action
	 * @param statisticsForm
	 * @param function
	 * @return the statistics data
	 */
	private StatisticsData getStatisticsData(String action,
			StatisticsForm statisticsForm, SystemFunction function)
			throws ModuleException {
		StatisticsData statistics;
		// Overview data covers the form's date range at the default interval, with totals hidden.
		// Any other action asks for the top DEFAULT_TOP_X entries for the function.
		if ("overview".equals(action)) {
			statistics = new StatisticsData(statisticsForm.getFromDate(),
					statisticsForm.getToDate(), function.getFunctionName(), DEFAULT_INTERVAL);
			
			statistics.setDisplayTotals(false);
		}else{
			statistics = new StatisticsData(DEFAULT_TOP_X, function.getFunctionName());
		}
		
		return statistics;
	}

	/**
	 * 
	 * @param action
	 * @param statisticsForm
	 * @param request
	 * @param functions
	 * @param chartType
	 * @param httpSession 
	 */
	private void updateAction(final String action, final StatisticsForm statisticsForm, final HttpServletRequest request,final List<SystemFunction> functions, final String chartType, final HttpSession httpSession) {

		DatasetProducer model;
		StatisticsData statistics;
		
		// The tab flags and session form are updated first. The session form is then replaced by
		// this request's form below.
		changeAction(httpSession, request, action);
		
		for (SystemFunction function : functions) {
			 // The top-X count comes from getTopX, which gives -1 when all users are requested.
			 statistics = new StatisticsData(getTopX(statisticsForm), function.getFunctionName());	
			
			setStatisticsData(statisticsForm, statistics);
			
			function.setStatisticsData(statistics);
			model = (new Report()).getDataModel(statistics);

			function.setChartData(new ChartData(statisticsForm,action,chartType, model));
			
			setFormFunctions(function, statisticsForm);
		}

		httpSession.setAttribute( action, Lists.transform(functions, SystemFunction.TO_CHART_DATA).toArray(new ChartData[functions.size()]));
		httpSession.setAttribute("statisticsForm", statisticsForm);

	}

	private void setStatisticsData(StatisticsForm statisticsForm,
			StatisticsData statistics) {
		// From and to dates are copied only when allRange is exactly "no". Otherwise the
		// StatisticsData keeps the range it was built with.
		if("no".equals(statisticsForm.getAllRange())){
			statistics.setFrom(statisticsForm.getFromDate());
			statistics.setTo(statisticsForm.getToDate());
		}
		statistics.setInterval(statisticsForm.getInterval());
		// Totals show only for "yes"; null or any other value turns them off.
		statistics.setDisplayTotals("yes".equals(statisticsForm.getDisplayTotals()));
	}

	private int getTopX(StatisticsForm statisticsForm) {
		// For example, allUsers "yes" gives -1; with "no" and topX 5 it gives 5.
		return "yes".equals(statisticsForm.getAllUsers()) ? -1: statisticsForm.getTopX();
	}

	private void setFormFunctions(SystemFunction function, StatisticsForm statisticsForm) {
		// Exactly one of the two names is filled, so the form shows which list the current
		// function belongs to.
		if (function.getFunctionType().equals(SystemFunction.FunctionType.BASIC)){
			statisticsForm.setBasicFunction(function.getFunctionName());
			statisticsForm.setAdvancedFunction("");
		}else{
			statisticsForm.setBasicFunction("");
			statisticsForm.setAdvancedFunction(function.getFunctionName());
		}
	}
	
	/**
	 * Control which tab is enabled
	 * 
	 * @param httpSession
	 * @param request
	 * @param actionName
	 */
	private void changeAction(HttpSession httpSession,
							  HttpServletRequest request,
							  String actionName) {
		
		// Requires a StatisticsForm already in the session; without one, sf is null and the call
		// fails.
		StatisticsForm sf = (StatisticsForm)httpSession.getAttribute("statisticsForm");
		sf.setActionName(actionName);
		httpSession.setAttribute("statisticsForm",sf);
		
		// "overview" disables the overview button and enables users. Any other name does the
		// reverse.
		request.setAttribute("overviewStatus", 
				"overview".equals(actionName) ? "disabled" : "enabled");
		request.setAttribute("usersStatus",
				"overview".equals(actionName) ? "enabled" : "disabled");
	}

}
