/*
 * Struts action for the statistics views. It picks a branch from the ActionName parameter, or from
 * the form when that parameter is empty, and keeps chart data in the session for the view. An
 * empty name resets the form and statistics to resource defaults and builds the users and overview
 * charts. Change branches switch the active view or an existing chart's type, and update branches
 * apply the submitted form before building a fresh chart. The form and charts live under the
 * session keys statisticsForm, overview, users and search, so change branches need an earlier
 * request to have stored them. A ModuleException forwards to fatalError.
 */
package se.c2.web.statistics.actions;

import com.google.common.base.Strings;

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

import se.c2.business.customfield.CustomField;
import se.c2.business.util.SWDate;
import se.c2.engine.Engine;
import se.c2.exceptions.ModuleException;
import se.c2.monitoring.Report;
import se.c2.monitoring.StatisticsData;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.administration.customfields.EditDomainValues;
import se.c2.web.statistics.forms.StatisticsForm;
import se.c2.web.statistics.util.ChartData;

/**
 * This class implements the actions of the statistics views.
 * 
 */
public class Statistics extends EngineAction {

  public static final String STATISTICS_DATA = "StatisticsData";
  public static final String CHANGE_OVERVIEW = "change_overview";
  public static final String CHANGE_USERS = "change_users";
  public static final String CHANGE_CHART_OVERVIEW = "changeChart_overview";
  public static final String CHANGE_CHART_USERS = "changeChart_users";
  public static final String CHANGE_CHART_SEARCH = "changeChart_Search";

  public static final String SEARCH_STATS = "search_stats";

  public static final String UPDATE_OVERVIEW = "update_overview";
  public static final String UPDATE_USERS = "update_users";
  public static final String UPDATE_SEARCH = "update_search";

  /**
   * Refreshed from the resources at the start of each process call and used as the chart type of
   * the users chart built in createChart.
   */
  private String DEFAULT_USERS;

  /**
   * Collects chart type names stored under function0, function1 and so on, stopping at the first
   * empty value; for overviewChartType_ with values at 0 and 1 and an empty one at 2, the list
   * holds two names.
   */
  private List<String> getChartTypes(String function) {
    List<String> chartTypes = new ArrayList<>();
    int i = 0;
    String overview = RM.getString(STATISTICS_DATA, function + i);
    while (!overview.isEmpty()) {
      chartTypes.add(overview);
      // The pre-increment moves to the next index before the key is built, so no index is read
      // twice.
      overview = RM.getString(STATISTICS_DATA, function + ++i);
    }
    return chartTypes;
  }

  /**
   * @see EngineAction#process(ActionMapping, ActionForm, HttpServletRequest,
   *      HttpServletResponse)
   */
  @Override
  public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
    HttpServletResponse response) throws ServletException, IOException {
    try {
      DEFAULT_USERS = RM.getString(STATISTICS_DATA, "defaultUsersChartType");

      HttpSession httpSession = request.getSession();

      request.setAttribute("propertiesFile", STATISTICS_DATA);
      httpSession.setAttribute("overviewChartTypes", getChartTypes("overviewChartType_"));
      httpSession.setAttribute("usersChartTypes", getChartTypes("usersChartType_"));

      Engine engine = (Engine) httpSession.getAttribute("engine");
      // Three statistics objects are fetched: st feeds the overview and every update chart, st2
      // the default users chart, and st3 only receives the default top X.
      StatisticsData st = engine.getStatistics();
      StatisticsData st2 = engine.getStatistics();
      StatisticsData st3 = engine.getStatistics();

      StatisticsForm sf = (StatisticsForm) form;

      // An ActionName request parameter overrides the form. If the parameter is absent or empty,
      // the form keeps its action name (none after reset), and an empty name falls through to
      // building the default charts.
      String actionName = Strings.nullToEmpty(request.getParameter("ActionName"));
      sf.setActionName(actionName.isEmpty() ? Strings.nullToEmpty(sf.getActionName()) : actionName);

      // An empty name builds the default charts; an unknown name changes nothing but still
      // forwards to success with the function and interval lists.
      switch (sf.getActionName()) {
        case "":
          createChart(sf, st, httpSession, st2, st3, request);
          break;
        case CHANGE_OVERVIEW:
          changeOverview(httpSession, request);
          break;
        case CHANGE_USERS:
          changeUsers(httpSession, request);
          break;
        case CHANGE_CHART_OVERVIEW:
          changeChartOverview(httpSession, request);
          break;
        case CHANGE_CHART_USERS:
          changeChartUsers(httpSession, request);
          break;
        case CHANGE_CHART_SEARCH:
          changeChartSearch(httpSession, request);
          break;
        case SEARCH_STATS:
          searchStats(httpSession, request);
          break;
        case UPDATE_OVERVIEW:
          // updateChart must run first, so that the date range and function are on st before the
          // specific update builds its data model from it.
          updateChart(sf, st);
          updateOverview(sf, st, request, httpSession);
          break;
        case UPDATE_USERS:
          updateChart(sf, st);
          updateUsers(sf, st, request, httpSession);
          break;
        case UPDATE_SEARCH:
          updateChart(sf, st);
          updateSearch(sf, st, httpSession, request);
          break;
        default:
          break;
      }
      request.setAttribute("basicFunctions", st.getFunctions("basic"));
      request.setAttribute("advancedFunctions", st.getFunctions("advanced"));
      request.setAttribute("intervals", st.getIntervals());

      return mapping.findForward("success");
    }
    catch (ModuleException me) {
      // The exception code is the key into the Exceptions resources for the message shown on the
      // error page.
      request.setAttribute("errorMsg", RM.getString("Exceptions", me.getCode()));
      return mapping.findForward("fatalError");
    }
  }

  private void changeOverview(HttpSession httpSession, HttpServletRequest request) {
    // Expects the form stored in the session by an earlier request; the change branches read it
    // from there rather than from the submitted form.
    StatisticsForm sf = (StatisticsForm) httpSession.getAttribute("statisticsForm");
    sf.setActionName("overview");
    httpSession.setAttribute("statisticsForm", sf);
    request.setAttribute("overviewStatus", "disabled");
    request.setAttribute("usersStatus", "enabled");
  }

  private void changeUsers(HttpSession httpSession, HttpServletRequest request) {
    StatisticsForm sf = (StatisticsForm) httpSession.getAttribute("statisticsForm");
    sf.setActionName("users");
    httpSession.setAttribute("statisticsForm", sf);
    request.setAttribute("overviewStatus", "enabled");
    request.setAttribute("usersStatus", "disabled");
  }

  private void changeChartOverview(HttpSession httpSession, HttpServletRequest request) {
    StatisticsForm sf = (StatisticsForm) httpSession.getAttribute("statisticsForm");
    sf.setActionName("overview");
    httpSession.setAttribute("statisticsForm", sf);

    // Changes the chart type of the stored overview chart in place and stores it again; its data
    // model is not rebuilt.
    ChartData gd = (ChartData) httpSession.getAttribute("overview");
    gd.setChartType(sf.getChartType());
    httpSession.setAttribute("overview", gd);
    request.setAttribute("overviewStatus", "disabled");
    request.setAttribute("usersStatus", "enabled");
  }

  private void changeChartUsers(HttpSession httpSession, HttpServletRequest request) {
    StatisticsForm sf = (StatisticsForm) httpSession.getAttribute("statisticsForm");
    sf.setActionName("users");
    httpSession.setAttribute("statisticsForm", sf);

    ChartData gd = (ChartData) httpSession.getAttribute("users");
    gd.setChartType(sf.getChartType());
    httpSession.setAttribute("users", gd);
    request.setAttribute("overviewStatus", "enabled");
    request.setAttribute("usersStatus", "disabled");
  }

  /*
   * Needs to update the available domain values for the custom fields.
   */
  private void changeChartSearch(HttpSession httpSession, HttpServletRequest request) {
    StatisticsForm sf = (StatisticsForm) httpSession.getAttribute("statisticsForm");
    sf.setActionName("search");
    httpSession.setAttribute("statisticsForm", sf);
    // A search chart exists only after an update_search, so this is the one change branch that
    // tolerates its absence.
    ChartData gd = (ChartData) httpSession.getAttribute("search");
    if (gd != null) {
      gd.setChartType(sf.getChartType());
      httpSession.setAttribute("search", gd);
    }
    List availableFields = new ArrayList<>();
    // If loading the domain fields fails, the view gets an empty list instead of an error.
    try {
      availableFields = EditDomainValues.getFields(false);
    }
    catch (Exception ignored) {

    }
    request.setAttribute("domainCfList", availableFields);
    request.setAttribute("overviewStatus", "disabled");
    request.setAttribute("searchStatus", "enabled");
    request.setAttribute("usersStatus", "disabled");
  }

  private void searchStats(HttpSession httpSession, HttpServletRequest request) {
    StatisticsForm sf = (StatisticsForm) httpSession.getAttribute("statisticsForm");
    sf.setActionName("search");
    httpSession.setAttribute("statisticsForm", sf);
    List availableFields = new ArrayList<>();
    try {
      availableFields = EditDomainValues.getFields(false);
    }
    catch (Exception ignored) {

    }
    request.setAttribute("domainCfList", availableFields);
    request.setAttribute("overviewStatus", "disabled");
    request.setAttribute("searchStatus", "enabled");
    request.setAttribute("usersStatus", "disabled");
  }

  private void updateChart(StatisticsForm sf, StatisticsData st) throws IllegalArgumentException {
    // With any value other than no, the dates on st are left as they were, giving the whole range.
    if (sf.getAllRange().equals("no")) {
      st.setFrom(sf.getFromDate());
      st.setTo(sf.getToDate());
    }
    String advancedFunction = sf.getAdvancedFunction();
    // A non-empty advanced function wins; with advanced empty and basic set to f, f is used.
    if (advancedFunction != null && !advancedFunction.isEmpty()) {
      st.setFunction(advancedFunction);
    } else {
      st.setFunction(sf.getBasicFunction());
    }
  }

  private void updateOverview(StatisticsForm sf, StatisticsData st, HttpServletRequest request, HttpSession httpSession) {
    st.setInterval(sf.getInterval());
    // Only the exact text yes enables totals; null or any other value disables them.
    st.setDisplayTotals("yes".equals(sf.getDisplayTotals()));

    request.setAttribute("overviewStatus", "disabled");
    request.setAttribute("usersStatus", "enabled");

    DatasetProducer model = new Report().getDataModel(st);
    // The overview form has no chart type: the chart keeps the one chosen through changeChart_overview.
    Object shown = httpSession.getAttribute("overview");
    // Keeps a chart type chosen earlier through changeChart_overview, falling back to the resource
    // default when no overview chart is stored yet.
    ChartData gd = new ChartData(sf, "overview",
      shown instanceof ChartData ? ((ChartData) shown).getChartType() : DEFAULT_OVERVIEW, model);
    httpSession.setAttribute("overview", gd);
    sf.setActionName(gd.getActionName());
    httpSession.setAttribute("statisticsForm", sf);
  }

  private void updateUsers(StatisticsForm sf, StatisticsData st, HttpServletRequest request, HttpSession httpSession) {
    // -1 is passed when all users are requested; otherwise the form's top X, for example 10,
    // limits the chart.
    st.setTopUsers("yes".equals(sf.getAllUsers()) ? -1 : sf.getTopX());

    request.setAttribute("overviewStatus", "enabled");
    request.setAttribute("usersStatus", "disabled");

    DatasetProducer model = new Report().getDataModel(st);
    ChartData gd = new ChartData(sf, "users", sf.getChartType(), model);
    httpSession.setAttribute(gd.getActionName(), gd);
    sf.setActionName(gd.getActionName());
    httpSession.setAttribute("statisticsForm", sf);
  }

  private void updateSearch(StatisticsForm sf, StatisticsData st, HttpSession httpSession, HttpServletRequest request) {
    // Search statistics always use the form's top X; there is no all-users option here.
    st.setTopUsers(sf.getTopX());

    st.setSearchField(sf.getSearchField());
    st.setSuccessful(sf.getSuccessful());

    DatasetProducer model = new Report().getDataModel(st);
    ChartData gd = new ChartData(sf, "search", sf.getChartType(), model);
    httpSession.setAttribute(gd.getActionName(), gd);
    sf.setActionName(gd.getActionName());
    httpSession.setAttribute("statisticsForm", sf);

    List<CustomField> availableFields = new ArrayList<>();

    try {
      availableFields = EditDomainValues.getFields(false);
    }
    catch (Exception ignored) {
    }

    request.setAttribute("domainCfList", availableFields);
    request.setAttribute("overviewStatus", "disabled");
    request.setAttribute("searchStatus", "enabled");
    request.setAttribute("usersStatus", "disabled");
  }

  private void createChart(StatisticsForm sf, StatisticsData st, HttpSession httpSession, StatisticsData st2,
    StatisticsData st3, HttpServletRequest request) throws NumberFormatException, ModuleException {
    // Defaults must be in place first, because they set the dates, function and top X that both
    // data models read.
    setChartDefaults(sf, st, httpSession, st2, st3);

    // Display top x users
    DatasetProducer model2 = new Report().getDataModel(st2);
    ChartData gd2 = createUserChartData(sf, model2);
    httpSession.setAttribute("users", gd2);

    // The interval is set only after the users model is built and only on st, so it affects just
    // the overview chart.
    setDefaultInterval(sf, st);
    createChartWithOverview(st, sf, httpSession, request);
  }

  private ChartData createUserChartData(StatisticsForm sf, DatasetProducer model) {
    return new ChartData(sf, "users", DEFAULT_USERS, model);
  }

  /**
   * The defaultTopX resource must parse as an integer; otherwise NumberFormatException leaves
   * process, which catches only ModuleException.
   */
  private void setDefaultLimits(StatisticsForm sf, StatisticsData st2, StatisticsData st3) throws NumberFormatException {
    // Set default top X from the resources
    sf.setTopX(Integer.parseInt(RM.getString(STATISTICS_DATA, "defaultTopX")));
    st2.setTopUsers(Integer.parseInt(RM.getString(STATISTICS_DATA, "defaultTopX")));
    st3.setTopUsers(Integer.parseInt(RM.getString(STATISTICS_DATA, "defaultTopX")));
  }

  private void setAdvancedFunction(StatisticsForm sf) {
    // Default the advanced function to a blank string
    sf.setAdvancedFunction("");
  }

  private void setDefaultBasicFunction(StatisticsForm sf, StatisticsData st, StatisticsData st2) {
    // set default basic function
    sf.setBasicFunction(RM.getString(STATISTICS_DATA, "defaultFunction"));
    st.setFunction(RM.getString(STATISTICS_DATA, "defaultFunction"));
    st2.setFunction(RM.getString(STATISTICS_DATA, "defaultFunction"));
  }

  private void setDefaultDisplayTotals(StatisticsForm sf, StatisticsData st) {
    // set default display totals
    sf.setDisplayTotals("no");
    st.setDisplayTotals(false);
  }

  private void setDefaultRange(StatisticsForm sf) {
    // Use the selected date range by default
    sf.setAllRange("no");
  }

  /**
   * The earliest and latest dates go into the session as separate year, month and day strings for
   * the view's calendar.
   */
  private void setDefaultDates(StatisticsData st, HttpSession httpSession, StatisticsForm sf) throws ModuleException {
    // set dates, earliest date
    SWDate earliestDate = st.getEarliestDate();
    httpSession.setAttribute("earliestYear", String.valueOf(earliestDate.getYear()));
    httpSession.setAttribute("earliestMonth", String.valueOf(earliestDate.getMonth()));
    httpSession.setAttribute("earliestDay", String.valueOf(earliestDate.getDay()));

    // Default from date
    SWDate referenceDate = st.getReferenceDate(7);
    // The from date is applied to both the form and st, while the to date below is set only on the
    // form.
    sf.setFromDate(referenceDate);
    st.setFrom(referenceDate);

    // Default to date
    SWDate latestDate = st.getLatestDate();
    // also set the latest date, used for generating the
    // calendar in the view
    httpSession.setAttribute("latestYear", String.valueOf(latestDate.getYear()));
    httpSession.setAttribute("latestMonth", String.valueOf(latestDate.getMonth()));
    httpSession.setAttribute("latestDay", String.valueOf(latestDate.getDay()));

    sf.setToDate(latestDate);

  }

  private void setDefaultInterval(StatisticsForm sf, StatisticsData st) {
    // Default interval from the resources
    sf.setInterval(RM.getString(STATISTICS_DATA, "defaultInterval"));
    st.setInterval(RM.getString(STATISTICS_DATA, "defaultInterval"));
  }

  private void createChartWithOverview(StatisticsData st, StatisticsForm sf, HttpSession httpSession, HttpServletRequest request) {
    // Create the chart
    DatasetProducer model = new Report().getDataModel(st);
    // Stores the now-defaulted form in the session along with the chart; the change branches of
    // later requests read the form from there.
    ChartData gd = new ChartData(sf, "overview", DEFAULT_OVERVIEW, model);
    httpSession.setAttribute("overview", gd);
    httpSession.setAttribute("statisticsForm", sf);

    request.setAttribute("overviewStatus", "disabled");
    request.setAttribute("usersStatus", "enabled");
  }

  /**
   * Read once when the class is initialised, unlike DEFAULT_USERS, which is re-read on every
   * process call.
   */
  private static final String DEFAULT_OVERVIEW = RM.getString(STATISTICS_DATA, "defaultOverviewChartType");

  /**
   * Sets the form's action name to overview, then fills the form and statistics defaults; if
   * setDefaultDates throws ModuleException, the remaining defaults are not applied.
   */
  private void setChartDefaults(StatisticsForm sf, StatisticsData st, HttpSession httpSession, StatisticsData st2,
    StatisticsData st3) throws ModuleException, NumberFormatException {
    sf.setActionName("overview");
    setDefaultDates(st, httpSession, sf);
    setDefaultRange(sf);
    setDefaultDisplayTotals(sf, st);
    setDefaultBasicFunction(sf, st, st2);
    setAdvancedFunction(sf);
    setDefaultLimits(sf, st2, st3);
  }
}
