/*
 * Tests the statistics pages by making events and then reading what the pages show for them. The
 * events are logins, a download, saved search terms and a stored file. Each page is posted with a
 * range of days, and the check then fetches the chart image the page links to and the report of
 * that chart. The private helpers build the range form, fetch a chart and check that it is a PNG,
 * and turn the report's HTML table into a compact string. today() combines them to read the count
 * for the current day. The logins test compares counts before and after its own events, because
 * the database is shared by every test in the run.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.family.Family;
import se.c2.business.entity.asset.filereference.FileReference;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.monitoring.StatisticsData;
import se.c2.monitoring.StorageStatistics;
import se.c2.util.resources.RM;
import se.c2.web.WebApp.Browser;

/** Statistics: logins per day, the users ranking, search terms, chart types, the report, the storage pie, the bong page. */
class StatisticsJobsTest {

    /**
     * Fixed when the class loads, so every range and every report row in this class uses the same
     * day.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /**
     * The first four bytes of the PNG signature, compared with the start of each chart response.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    /** The form fields of a range of days, then the others given. */
    private static String[] range(String action, LocalDate from, LocalDate to, String... more) {
        // The day range is spread over six fields (year, month and day, for from and to), with
        // allRange set to no and advancedFunction sent empty. For a single day both triples carry
        // the same values.
        String[] fields = {"ActionName", action, "allRange", "no", "fromYear", "" + from.getYear(), "fromMonth",
            "" + from.getMonthValue(), "fromDay", "" + from.getDayOfMonth(), "toYear", "" + to.getYear(), "toMonth",
            "" + to.getMonthValue(), "toDay", "" + to.getDayOfMonth(), "advancedFunction", ""};
        // The array grows by the length of the extras, which are copied behind the fixed fields.
        // Order is kept, so the result still alternates name and value as Browser.post expects.
        String[] all = Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return all;
    }

    /** The first chart image of the page, checked to be a PNG. */
    private static byte[] chartIsPng(Browser browser, String page) {
        // Takes the first image source after /airport/, from the cewolf servlet name through its
        // whole query string.
        Matcher img = Pattern.compile("src=\"/airport/(cewolf\\?[^\"]*)\"").matcher(page);
        assertTrue(img.find(), page);
        // HTML writes & inside attributes as &amp;, so it is turned back before the path is
        // requested.
        HttpResponse<byte[]> chart = browser.download(img.group(1).replace("&amp;", "&"));
        // Anything after a semicolon in the content type, such as a charset, is cut off before the
        // comparison.
        assertEquals("image/png", chart.headers().firstValue("Content-Type").orElse("").replaceAll(";.*", ""));
        assertArrayEquals(PNG, Arrays.copyOf(chart.body(), 4));
        return chart.body();
    }

    /** The rows of the report of the chart on screen, as "category=figure;...". */
    private static String report(Browser browser) {
        // Fetched with no parameters, the report belongs to the chart last drawn in this browser's
        // session, so it must come after the post that drew the chart.
        String report = new String(browser.download("ShowStatisticsReport").body());
        // The first replace drops everything up to and including the header row, and everything
        // from the closing table tag on. The second turns each row into category=figure;, so a row
        // for some date D with figure 4 becomes "D=4;". Rows whose second cell isn't all digits
        // stay as they are.
        return report.replaceAll("(?s).*?<tr><th>.*?</tr>\n|</table>.*", "").replaceAll("<tr><td>(.*?)</td><td>(\\d+)</td></tr>\n", "$1=$2;");
    }

    /**
     * Posts a one-day overview for the function and reads the report's row for today. parseInt
     * fails if anything else is left in the report text.
     */
    static int today(Browser admin, String function) {
        admin.post("statistics.do", range("update_overview", TODAY, TODAY, "interval", "day", "basicFunction", function));
        return Integer.parseInt(report(admin).replaceAll(TODAY + "=(\\d+);", "$1"));
    }

    /**
     * Recreates the user with password pw and role COMMON, then logs in through the login page the
     * given number of times, each time in a new browser.
     */
    private static void logins(String login, int times) {
        WebApp.user(login, "pw", "COMMON", System.currentTimeMillis(), 0);
        for (int i = 0; i < times; i++) {
            WebApp.loggedIn(login, "pw");
        }
    }

    @Test
    void overviewCountsTheLoginsOfTheDayAndTheReportHasThem() throws Exception {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String page = admin.get("statistics.do");
        assertTrue(page.contains("id=\"overviewTab\"") && page.contains("<option value=\"engineControl\" selected>Logins"), page);
        chartIsPng(admin, page);
        // Counts are read before and after the action, since other tests in the run also log in
        // and download.
        int before = today(admin, "engineControl");
        logins("stat-sven", 2);
        assertEquals(before + 2, today(admin, "engineControl"));
        int downloads = today(admin, "download");
        // One download of the new picture in format 5 must raise today's download count by exactly
        // one.
        int counted = OrderJobsTest.picture("counted.jpg", 8, 8);
        admin.download("streamDownload.do?assetId=" + counted + "&format=5");
        assertEquals(downloads + 1, today(admin, "download"));
        // the home page's most downloaded, which another test reads, stay as they were
        WebApp.sql("DELETE FROM downloadInformation WHERE assetId=?", counted);
        // The report of the download chart drawn last must arrive as a file download whose first
        // data row is today.
        HttpResponse<byte[]> file = admin.download("ShowStatisticsReport");
        assertEquals("application/octet-stream", file.headers().firstValue("Content-Type").orElse("").replaceAll(";.*", ""));
        assertTrue(new String(file.body()).contains("<th>Date</th><th>Downloads</th></tr>\n<tr><td>" + TODAY + "</td>"));
    }

    @Test
    void usersTabRanksTheUsersByTheirLogins() {
        logins("stat-tove", 1);
        logins("stat-ulla", 3);
        logins("stat-vera", 2);
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertTrue(admin.get("statistics.do?ActionName=change_users").contains("id=\"usersTab\""));
        String page = admin.post("statistics.do", range("update_users", TODAY, TODAY, "basicFunction", "engineControl", "allUsers", "yes",
                "chartType", "horizontalbar"));
        chartIsPng(admin, page);
        String ranking = report(admin);
        // The ranking is ordered by login count, most first: the user with three logins, then two,
        // then one.
        int ulla = ranking.indexOf("stat-ulla=3;");
        assertTrue(ulla >= 0 && ulla < ranking.indexOf("stat-vera=2;")
                && ranking.indexOf("stat-vera=2;") < ranking.indexOf("stat-tove=1;"), ranking);
        // With allUsers set to no and topX set to 1, one row is expected, so splitting on ; gives
        // one part.
        admin.post("statistics.do", range("update_users", TODAY, TODAY, "allUsers", "no", "topX", "1"));
        assertEquals(1, report(admin).split(";").length, report(admin));
    }

    @Test
    void searchTabListsTheSearchedTerms() {
        // Saves one term twice, another once, and a third with 0 as last argument. With successful
        // set to 1, the tab must list the first two with counts 2 and 1 and leave the third out.
        StatisticsData.saveSearchStatistics("harbour", "admin", "qs", 1);
        StatisticsData.saveSearchStatistics("harbour", "admin", "qs", 1);
        StatisticsData.saveSearchStatistics("lighthouse", "admin", "qs", 1);
        StatisticsData.saveSearchStatistics("nothing", "admin", "qs", 0);
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertTrue(admin.get("statistics.do?ActionName=search_stats").contains("id=\"searchTab\""));
        String page = admin.post("statistics.do", range("update_search", TODAY, TODAY, "searchField", "qs", "successful", "1",
                "topX", "10", "chartType", "verticalbar"));
        chartIsPng(admin, page);
        String terms = report(admin);
        assertTrue(terms.contains("harbour=2;lighthouse=1;") && !terms.contains("nothing"), terms);
    }

    @Test
    void eachFunctionHasAChartImageOfItsOwn() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        // The charts of the two functions for the same day must differ byte for byte.
        byte[] logins = chartIsPng(admin, admin.post("statistics.do", range("update_overview", TODAY, TODAY, "basicFunction", "engineControl")));
        byte[] downloads = chartIsPng(admin, admin.post("statistics.do", range("update_overview", TODAY, TODAY, "basicFunction", "download")));
        assertFalse(Arrays.equals(logins, downloads));
        String bong = admin.get("bongStatistics.do");
        // Counts the distinct chart sources on the bong page; five are expected.
        assertEquals(5, Pattern.compile("src=\"/airport/cewolf[^\"]*").matcher(bong).results().map(m -> m.group()).distinct().count(), bong);
    }

    @Test
    void changingTheChartTypeRedrawsTheChart() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        admin.get("statistics.do");
        // The chart-type change is posted on its own, and the page must come back with the new
        // type marked selected.
        String page = admin.post("statistics.do", "ActionName", "changeChart_overview", "chartType", "verticalbar3d");
        assertTrue(page.contains("<option value=\"verticalbar3d\" selected>"), page);
        chartIsPng(admin, page);
    }

    @Test
    void updatingTheOverviewKeepsTheChosenChartType() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        admin.get("statistics.do");
        admin.post("statistics.do", "ActionName", "changeChart_overview", "chartType", "verticalbar3d");
        // The range update comes after the type change and must keep that type selected.
        String page = admin.post("statistics.do", range("update_overview", TODAY, TODAY, "basicFunction", "engineControl"));
        assertTrue(page.contains("<option value=\"verticalbar3d\" selected>"), page);
        chartIsPng(admin, page);
    }

    @Test
    void rangeWithoutEventsGivesAnEmptyChart() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        admin.get("statistics.do");
        String page = admin.post("statistics.do", range("update_overview", LocalDate.of(2001, 1, 1), LocalDate.of(2001, 3, 31),
                "interval", "month", "basicFunction", "engineControl"));
        chartIsPng(admin, page);
        // With a monthly interval each month of the range gets its own row even without events, so
        // a three-month range gives three zero rows.
        assertEquals("2001-01=0;2001-02=0;2001-03=0;", report(admin));
    }

    @Test
    void storagePieChartIsAPngOfTheTopLevelFolders() throws Exception {
        // Starts the application, so that its database and managers are ready before they are used
        // directly below.
        WebApp.base();
        RM.register("airport");
        XMTreeNode top = WebApp.folder("Brochures");
        // The subfolder hangs under the top folder. Its file therefore counts towards the top
        // folder, and it gets no entry of its own in the map.
        XMTreeNode sub = TreeModelFactory.createInstance("Asset", "Old");
        top.addChild(sub);
        Asset asset = AirportContext.context().getAssetManager().createAsset("Asset", Family.getFamily("PDF").get(0));
        WebApp.sql("INSERT INTO AssetNode (dataId, nodeId) VALUES (?, ?)", asset.getAssetId(), sub.getId());
        FileReference file = new FileReference(asset.getAssetId(), "5");
        file.setPathId(5);
        file.setFileExtension(".pdf");
        AirportContext.context().getAssetManager().saveFileReference(file);
        // Writes 2048 zero bytes where the asset's format 5 file is kept; the top folder is then
        // expected to show 2.0.
        Files.write(new File(asset.getRealPath("5")).toPath(), new byte[2048]);
        Map<String, Double> folders = new StorageStatistics().getTopLevelFolders();
        assertEquals(2.0, folders.get("Brochures"));
        assertFalse(folders.containsKey("Old"));

        // The pie chart servlet is fetched with an admin session and must answer with a PNG.
        HttpResponse<byte[]> pie = WebApp.loggedIn("admin", "admin").download("PieChartGeneratorServlet");
        assertEquals("image/png", pie.headers().firstValue("Content-Type").orElse("").replaceAll(";.*", ""));
        assertArrayEquals(PNG, Arrays.copyOf(pie.body(), 4));
    }

    @Test
    void bongPageShowsAChartOfEachFunction() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String page = admin.get("bongStatistics.do");
        assertTrue(page.contains("id=\"overviewTab\"") && page.contains("id=\"storageMsg\">10 GB<"), page);
        // Splitting on the chart source gives one more part than there are images, hence the minus
        // one.
        assertEquals(5, page.split("src=\"/airport/cewolf").length - 1, page);
        chartIsPng(admin, page);
        // Posts the users update with allRange yes, an empty interval and topX 3. The page must
        // show the users tab with a chart.
        String users = admin.post("bongStatistics.do", "ActionName", "update_users", "interval", "", "allRange", "yes", "topX", "3");
        assertTrue(users.contains("id=\"usersTab\""), users);
        chartIsPng(admin, users);
    }
}
