/*
 * Tests searching, result paging, thumbnail and document serving, the home-page lists and
 * role-restricted folders, all against one fixture. `assets` runs once and builds the fixture: it
 * creates the Holidays folder with a Summer days sub-folder, uploads and inserts three files, and
 * sets each file's category and date by SQL. The resulting folder paths and asset ids sit in
 * static fields that the tests read to build URLs and expected results. Searches keep their path,
 * sort and page size in the browser's session, so several tests set these first with one request
 * and then read pages with later ones.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.util.resources.RM;
import se.c2.web.infoComponents.TasksListUtil;
import se.c2.web.WebApp.Browser;

/**
 * Searching and paging: quick, folder, advanced and predefined searches, the result pages, thumbnails
 * and documents, and who finds what. "Holidays" holds sunset.jpg (photo, 2001-01-10) and atlas.pdf (logo,
 * 2001-03-05); its sub-folder "Summer days" holds beach.jpg (photo, 2001-06-20).
 */
class SearchJobsTest {

    /**
     * A one-page PDF as plain ASCII text. It is uploaded as atlas.pdf, and
     * `thumbnailsAndDocumentsAreServedWithTheirContentTypes` later expects these exact bytes back.
     */
    private static final String PDF = "%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj 2 0 obj<</Type/Pages/Kids[3 0 R]"
            + "/Count 1>>endobj 3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 90 60]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";

    /**
     * Folder paths as dot-joined node ids starting at root node 1. `summer` extends `holidays` by
     * one more id.
     */
    private static String holidays;
    private static String summer;
    /**
     * Asset ids of the three inserted files, set once by `assets`.
     */
    private static int sunset;
    private static int pdf;
    private static int beach;

    @BeforeAll
    static void assets() throws Exception {
        WebApp.base();
        RM.register("airport");
        XMTreeNode holidaysNode = TreeModelFactory.createInstance("Asset", "Holidays");
        TreeModelFactory.getInstance(1, "Asset").addChild(holidaysNode);
        XMTreeNode summerNode = TreeModelFactory.createInstance("Asset", "Summer days");
        holidaysNode.addChild(summerNode);
        // With node ids 7 and 8, for example, `holidays` would be "1.7" and `summer` "1.7.8".
        holidays = "1." + holidaysNode.getId();
        summer = holidays + "." + summerNode.getId();
        Browser uploader = WebApp.loggedIn("admin", "admin");
        // Uploaded files are then referred to as `admin/<name>` in `processInsert.do`, which
        // inserts `totalFiles` files numbered from `file_0` into the folder given by `myPath`.
        uploader.upload("uploadServlet", "sunset.jpg", WebApp.jpeg(Color.ORANGE, 40, 30));
        uploader.upload("uploadServlet", "atlas.pdf", PDF.getBytes(StandardCharsets.US_ASCII));
        uploader.post("processInsert.do", "ActionName", "okInsert", "myPath", holidays, "totalFiles", "2",
                "file_0", "admin/sunset.jpg", "file_1", "admin/atlas.pdf");
        uploader.upload("uploadServlet", "beach.jpg", WebApp.jpeg(Color.BLUE, 30, 40));
        uploader.post("processInsert.do", "ActionName", "okInsert", "myPath", summer, "totalFiles", "1", "file_0", "admin/beach.jpg");
        // The dates run January, March, June, which is the order the date-range and sort tests
        // rely on.
        sunset = indexed("sunset.jpg", "photo", "2001-01-10 10:00:00");
        pdf = indexed("atlas.pdf", "logo", "2001-03-05 10:00:00");
        beach = indexed("beach.jpg", "photo", "2001-06-20 10:00:00");
    }

    /**
     * The inserted asset with its category and insertion date (set by SQL, as inserting stamps the day), once the
     * worker has made its format 10, the rendition the last-upload list asks for.
     */
    private static int indexed(String name, String category, String inserted) throws Exception {
        int id = WebApp.inserted(name).getAssetId();
        // Adds a value for free field 101 to each of the asset's field collections, and then
        // overwrites the value of date field 92.
        WebApp.sql("INSERT INTO AssetFreeCFValue (collectionId, customFieldId, [value]) SELECT collectionId, 101, ?"
                + " FROM AssetCFCollection WHERE assetId=?", category, id);
        WebApp.sql("UPDATE AssetDateCFValue SET [value]=? WHERE customFieldId=92 AND collectionId IN"
                + " (SELECT collectionId FROM AssetCFCollection WHERE assetId=?)", inserted, id);
        // Polls up to 100 times at 100 ms, so about ten seconds. The id is returned even if format
        // 10 never appears.
        for (int i = 0; i < 100 && WebApp.value("SELECT format FROM FileReference WHERE format='10' AND assetId=?", String.valueOf(id)) == null; i++) {
            Thread.sleep(100);
        }
        return id;
    }

    /** The file names on a result page, in their order. */
    private static String names(String page) {
        // Joins the matches with commas, so two files give "a.jpg,b.pdf" and a page without
        // matches gives "".
        StringBuilder names = new StringBuilder();
        Matcher name = Pattern.compile("class=\"fileName\">([^<]*)<").matcher(page);
        while (name.find()) {
            names.append(names.length() == 0 ? "" : ",").append(name.group(1));
        }
        return names.toString();
    }

    @Test
    void searchFormShowsTheRolesFieldsAndTheSidePanelItsTabs() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String form = admin.get("prepareSearch.do");
        // The search form must offer the pick list for field 101, free text for 98, the date
        // operation for 92 and the asset id.
        assertTrue(form.contains("name=\"Domain_101\"") && form.contains("name=\"Free_98\"")
                && form.contains("name=\"date_92_Operation\"") && form.contains("name=\"AssetId\""), form);
        assertTrue(admin.get("toggleBarSearch.do").contains("id=\"searchForm\""));
        String panel = admin.get("assetToggleBar.do");
        // The side panel opens on the file-explorer tab and does not include the search form.
        assertTrue(panel.contains("class=\"chosen\"><a href=\"assetToggleBar.do?tempParam=showFileExplorer\"")
                && !panel.contains("id=\"searchForm\""), panel);
    }

    @Test
    void quickSearchFindsByFileNameAndTellsWhenNothingMatches() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        // Asking for results before any search shows the error message.
        assertTrue(admin.get("results.do").contains("id=\"errorMsg\""));
        assertEquals("sunset.jpg", names(admin.post("quickSearch.do", "criteria", "sunset.jpg")));
        assertEquals("beach.jpg", names(admin.post("quickSearch.do", "criteria", "beach", "field", "98")));
        // Field -2 with `words=any` matches either word, and the mixed-case BEACH still finds
        // beach.jpg.
        String either = names(admin.post("quickSearch.do", "criteria", "sunset BEACH", "field", "-2", "words", "any"));
        assertTrue(either.contains("sunset.jpg") && either.contains("beach.jpg") && !either.contains("pdf"), either);
        String none = admin.post("quickSearch.do", "criteria", "nothing-like-it");
        assertTrue(none.contains("No asset matches the search.") && names(none).isEmpty(), none);
        // A blank criterion matches everything. Other tests add assets, so only a lower bound of
        // three is checked.
        String all = admin.post("quickSearch.do", "criteria", " ");
        Matcher total = Pattern.compile("<span id=\"total\">(\\d+)<").matcher(all);
        assertTrue(total.find() && Integer.parseInt(total.group(1)) >= 3 && names(all).contains("atlas.pdf"), all);
    }

    @Test
    void folderBrowseShowsTheFolderWithOrWithoutItsSubFoldersOrOneAsset() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String page = admin.get("basicSearch.do?path=" + holidays);
        // The folder path is written into the page with doubled backslashes and HTML-escaped
        // quotes.
        assertTrue(page.contains("updatePath(&#039;\\\\Archive\\\\Holidays&#039;)"), page);
        String folder = names(page);
        assertTrue(folder.contains("sunset.jpg") && folder.contains("atlas.pdf") && !folder.contains("beach"), folder);
        // No path is sent, so the search mode applies to the Holidays path kept from the request
        // above, and the sub-folder's file is now included.
        String withSub = names(admin.get("basicSearch.do?searchMode=subFolder"));
        assertTrue(withSub.contains("beach.jpg") && withSub.contains("sunset.jpg"), withSub);
        // `AssetId` narrows the folder to that one asset.
        assertEquals("sunset.jpg", names(admin.get("basicSearch.do?path=" + holidays + "&AssetId=" + sunset)));
        assertEquals("beach.jpg", names(admin.get("basicSearch.do?path=" + summer)));
    }

    @Test
    void advancedSearchOnAPickListAndADateRange() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        // The form is opened first, before the advanced searches are posted.
        admin.get("prepareSearch.do");
        String logos = names(admin.post("advancedSearch.do", "Domain_101", "logo", "searchMode", "allFolders"));
        assertEquals("atlas.pdf", logos);
        // Between keeps both ends: atlas.pdf (03-05) and beach.jpg (06-20 at 10:00) are found,
        // while sunset.jpg (01-10) is not.
        String spring = names(admin.post("processSearch.do", "searchMode", "allFolders", "date_92_Operation", "Between",
                "date0_92", "2001-03-01", "date1_92", "2001-06-20", "date_format_92", "yyyy-MM-dd"));
        assertTrue(spring.contains("atlas.pdf") && spring.contains("beach.jpg") && !spring.contains("sunset"), spring);
        // Before 2001-03-05 excludes atlas.pdf, which is dated that day, and leaves only
        // sunset.jpg.
        String before = names(admin.post("advancedSearch.do", "searchMode", "allFolders", "date_92_Operation", "Before",
                "date0_92", "2001-03-05", "date_format_92", "yyyy-MM-dd"));
        assertEquals("sunset.jpg", before);
    }

    @Test
    void predefinedSearchLinksFindTheirAssets() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        // `params` is `<fieldId>,<value>`. With `operation=cfdate` the value is matched as a date.
        String photos = names(admin.get("predefinedSearch.do?params=101,photo"));
        assertTrue(photos.contains("sunset.jpg") && photos.contains("beach.jpg") && !photos.contains("pdf"), photos);
        assertEquals("atlas.pdf", names(admin.get("predefinedSearch.do?params=92,2001-03-05&operation=cfdate")));
        assertTrue(admin.get("prepareSearch.do").contains("predefinedSearch.do?params=101,photo"));
    }

    @Test
    void pagesOfOneAssetSortedByFileNameBothWaysAsGridOrList() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        // The folder, the ascending sort on field 98 and a page size of 1 are set in the session
        // before the pages are read.
        admin.get("basicSearch.do?path=" + holidays);
        admin.get("sortAssetList.do?criteria=98&sortOrderDesc=asc");
        admin.get("navigation.do?ActionName=CHANGE_VIEW&assetsXPage=1");
        // Holidays with its sub-folder holds three files. Sorted by name at one per page, they run
        // atlas.pdf, beach.jpg, sunset.jpg.
        assertEquals("atlas.pdf", names(admin.get("basicSearch.do?searchMode=subFolder")));
        assertEquals("beach.jpg", names(admin.get("navigation.do?ActionName=NEXT_PAGE")));
        assertEquals("sunset.jpg", names(admin.get("navigation.do?ActionName=NEXT_PAGE")));
        assertEquals("atlas.pdf", names(admin.get("navigation.do?ActionName=FIRST_PAGE")));
        admin.get("navigation.do?ActionName=CHANGE_VIEW&assetsXPage=20");
        assertEquals("sunset.jpg,beach.jpg,atlas.pdf", names(admin.get("sortAssetList.do?criteria=98&sortOrderDesc=desc")));
        assertEquals("atlas.pdf,beach.jpg,sunset.jpg", names(admin.get("sortAssetList.do?criteria=98&sortOrderDesc=asc")));
        // The list view is a whole page ending in `</html>`, and it keeps the ascending order.
        String list = admin.get("changeView.do?displayMode=List");
        assertTrue(list.contains("name=\"AssetList\"") && list.indexOf("atlas.pdf") < list.indexOf("sunset.jpg")
                && list.contains("</html>"), list);
        // `results.do` redraws in the list mode kept from the previous request.
        String again = admin.get("results.do"); assertTrue(again.contains("name=\"AssetList\""), again);
        assertEquals("atlas.pdf,beach.jpg,sunset.jpg", names(admin.get("changeView.do?displayMode=Grid")));
    }

    @Test
    void aLargerPageSizeOnTheLastPageShowsTheNewLastPage() throws Exception {
        XMTreeNode paged = TreeModelFactory.createInstance("Asset", "Paged");
        TreeModelFactory.getInstance(1, "Asset").addChild(paged);
        for (int i = 1; i <= 6; i++) {
            // Each `OrderJobsTest.picture` result is moved into the Paged folder through its
            // `AssetNode` row.
            WebApp.sql("UPDATE AssetNode SET nodeId=? WHERE dataId=?", paged.getId(), OrderJobsTest.picture("paged" + i + ".jpg", 8, 8));
        }
        Browser admin = WebApp.loggedIn("admin", "admin");
        admin.get("basicSearch.do?path=1." + paged.getId());
        admin.get("sortAssetList.do?criteria=98&sortOrderDesc=asc");
        admin.get("navigation.do?ActionName=CHANGE_VIEW&assetsXPage=1");
        admin.get("basicSearch.do?path=1." + paged.getId());
        assertEquals("paged6.jpg", names(admin.get("navigation.do?ActionName=LAST_PAGE")));
        // Six files at five per page make two pages, and the last page holds only paged6.jpg, so
        // it is the file still shown after the resize.
        assertEquals("paged6.jpg", names(admin.get("navigation.do?ActionName=CHANGE_VIEW&assetsXPage=5")));
    }

    @Test
    void thumbnailsAndDocumentsAreServedWithTheirContentTypes() throws Exception {
        Browser admin = WebApp.loggedIn("admin", "admin");
        HttpResponse<byte[]> thumbnail = admin.download("DocumentInspectorControl/" + sunset + "/thumb_f9");
        assertTrue(thumbnail.headers().firstValue("Content-Type").orElse("").startsWith("image/jpg"), thumbnail.headers().toString());
        // The thumbnail body must equal the asset's stored format-9 file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(new Asset(sunset).getRealPath("9")).toPath()), thumbnail.body());
        HttpResponse<byte[]> document = admin.download("documentInspector.do?assetId=" + pdf);
        assertTrue(document.headers().firstValue("Content-Type").orElse("").startsWith("application/pdf"));
        assertEquals(PDF, new String(document.body(), StandardCharsets.US_ASCII));
        // A browser that has not logged in gets an empty body.
        assertTrue(new Browser().download("DocumentInspectorControl/" + sunset + "/thumb_f9").body().length == 0);
        // The reply carries the asset id with a new suffix in place of the posted one.
        assertTrue(admin.post("RequestImagePath", "assetList", sunset + "x3").contains("assetList=\"" + sunset + "x0\""));
        // Autocomplete on field 98 with the prefix "sun" returns the matches comma-terminated.
        assertTrue(admin.post("RequestAutoComplete", "cf", "98", "value", "sun").contains("results=\"sunset.jpg,\""));
    }

    @Test
    void aTaskWithoutAHeaderGetsTheDefaultOneNotTheLanguage() {
        assertEquals(TasksListUtil.getTaskHeader("noSuchTask"), TasksListUtil.getTaskHeader("noSuchTask", "sv"));
    }

    @Test
    void homePageListsTheLastUploadsNewestFirstAndTheMostDownloaded() {
        // beach gets three downloads and sunset two, which sets the order of the most-downloaded
        // list.
        WebApp.sql("INSERT INTO downloadInformation (assetId, login) VALUES (?, 'admin'), (?, 'admin'), (?, 'admin'), (?, 'admin'), (?, 'admin')",
                beach, beach, beach, sunset, sunset);
        String home = WebApp.loggedIn("admin", "admin").get("home.do");
        // The most-downloaded entries show the count in brackets, with beach (3) placed before
        // sunset (2).
        assertTrue(home.indexOf("id=\"mostDownloaded" + beach + "\">beach.jpg (3)") < home.indexOf("id=\"mostDownloaded" + sunset + "\">sunset.jpg (2)")
                && home.contains("sunset.jpg (2)"), home);
        Matcher ids = Pattern.compile("id=\"lastUpload(\\d+)\"").matcher(home);
        StringBuilder order = new StringBuilder();
        while (ids.find()) {
            order.append(ids.group(1)).append(',');
        }
        // Only the first three last-upload ids are checked. They must be beach, pdf, sunset in
        // that order.
        assertTrue(order.toString().startsWith(beach + "," + pdf + "," + sunset + ","), order + home);
    }

    @Test
    void aCommonUserFindsNothingInFoldersRestrictedForCommon() {
        WebApp.user("cecilia", "pw", "COMMON", System.currentTimeMillis(), 0);
        Browser common = WebApp.loggedIn("cecilia", "pw");
        assertTrue(names(common.post("quickSearch.do", "criteria", "*")).contains("beach.jpg"));
        // Takes the last segment of the dotted path, so "1.7.8" gives node id 8.
        String summerId = summer.substring(summer.lastIndexOf('.') + 1);
        // Restricts the Summer days folder for COMMON. The parent Holidays folder stays visible,
        // so sunset.jpg is still found.
        WebApp.sql("INSERT INTO RoleRestrictedNode (roleId, nodeId) SELECT id, ? FROM Roles WHERE name='COMMON'",
                Integer.valueOf(summerId));
        try {
            String found = names(common.post("quickSearch.do", "criteria", "*"));
            assertTrue(!found.contains("beach") && found.contains("sunset.jpg"), found);
            assertFalse(names(common.get("predefinedSearch.do?params=101,photo")).contains("beach"));
            // The restriction applies only to COMMON: admin still finds beach.jpg.
            assertTrue(names(WebApp.loggedIn("admin", "admin").post("quickSearch.do", "criteria", "beach")).contains("beach"));
            String holidaysId = holidays.substring(holidays.lastIndexOf('.') + 1);
            // Restricting Holidays as well hides every fixture asset from COMMON's last uploads,
            // while the section itself is still rendered.
            WebApp.sql("INSERT INTO RoleRestrictedNode (roleId, nodeId) SELECT id, ? FROM Roles WHERE name='COMMON'",
                    Integer.valueOf(holidaysId));
            String home = common.get("home.do");
            assertTrue(home.contains("id=\"lastUploads\"") && !home.contains("id=\"lastUpload" + beach + "\"")
                    && !home.contains("id=\"lastUpload" + sunset + "\""), home);
        } finally {
            // Deletes every restriction row, not just the two added here, even when an assertion
            // fails.
            WebApp.sql("DELETE FROM RoleRestrictedNode");
        }
    }
}
