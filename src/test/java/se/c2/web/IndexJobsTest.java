/*
 * Tests preview, the viewer, zoom tiles, the side panel, indexing and restrictions on three shared
 * assets. @BeforeAll uploads three 600 by 400 JPEGs and inserts them into Shots, and links the
 * first one into Prints as well. The admin session and the asset list are static and shared by
 * every test. Tests that use the basket rebuild it first with basketOfAllShots. Tests that change
 * another user's data restore it in a finally block.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.web.WebApp.Browser;

/**
 * Preview, the viewer, zoom tiles, the side panel, indexing one asset or the basket, and restrictions, on three
 * JPEGs sent and inserted into "Shots" as the upload jobs do; shot1.jpg also lies in "Prints".
 */
class IndexJobsTest {

    private static Browser admin;
    private static XMTreeNode shots;
    private static XMTreeNode prints;
    /**
     * Holds shot1 to shot3 in order, so index 0 is shot1.
     */
    private static final List<Asset> ASSETS = new ArrayList<>();

    @BeforeAll
    static void insertThreeShots() throws Exception {
        admin = WebApp.loggedIn("admin", "admin");
        shots = WebApp.folder("Shots");
        prints = WebApp.folder("Prints");
        // okInsert inserts into myPath, and totalFiles tells how many file_<n> fields follow.
        List<String> fields = new ArrayList<>(List.of("ActionName", "okInsert", "myPath", "1." + shots.getId(), "totalFiles", "3"));
        for (int i = 1; i <= 3; i++) {
            admin.upload("uploadServlet", "shot" + i + ".jpg", WebApp.jpeg(Color.ORANGE, 600, 400));
            // file_ indexes start at 0 while shot numbers start at 1, so shot1 is file_0.
            fields.addAll(List.of("file_" + (i - 1), "admin/shot" + i + ".jpg"));
        }
        admin.post("processInsert.do", fields.toArray(new String[0]));
        for (int i = 1; i <= 3; i++) {
            ASSETS.add(WebApp.inserted("shot" + i + ".jpg"));
        }
        // the least SQL: a second folder for the first shot
        WebApp.sql("INSERT INTO AssetNode (dataId, nodeId) VALUES (?, ?)", ASSETS.get(0).getAssetId(), prints.getId());
    }

    /**
     * shot is 1-based: id(1) is the first shot's asset id.
     */
    private static int id(int shot) {
        return ASSETS.get(shot - 1).getAssetId();
    }

    /**
     * Returns the free-field value of one asset; field is an int joined into the SQL, and the
     * asset id is bound as a parameter.
     */
    private static Object stored(int assetId, int field) {
        return WebApp.value("SELECT val FROM (SELECT v.[value] AS val FROM AssetFreeCFValue v JOIN AssetCFCollection c"
                + " ON c.collectionId=v.collectionId WHERE v.customFieldId=" + field + " AND c.assetId=?)", String.valueOf(assetId));
    }

    @Test
    void previewStepsThroughTheFolderBeingBrowsed() {
        // Group 1 is the whole preview link and group 2 the PhotoId.
        Matcher links = Pattern.compile("href=\"(preview\\.do\\?ActionName=Thumb-\\d/preview&amp;PhotoId=(\\d+))\"")
                .matcher(admin.get("basicSearch.do?path=1." + shots.getId()));
        List<String> ids = new ArrayList<>();
        String second = null;
        while (links.find()) {
            ids.add(links.group(2));
            // Keeps the link of the second thumbnail, with &amp; turned back into "&" so it can be
            // requested.
            second = ids.size() == 2 ? links.group(1).replace("&amp;", "&") : second;
        }
        assertEquals(3, ids.size());
        String preview = admin.get(second);
        assertTrue(preview.contains("id=\"asset" + ids.get(1) + "\"") && preview.contains("id=\"place\">2 / 3<"), preview);
        String third = admin.get(link(preview, "next"));
        // The third of three assets has no next link.
        assertTrue(third.contains("id=\"asset" + ids.get(2) + "\"") && !third.contains("id=\"next\""), third);
        assertTrue(admin.get(link(third, "previous")).contains("id=\"asset" + ids.get(1) + "\""));
    }

    private static String link(String page, String id) {
        // (?s) lets "." span lines, and the greedy ".*" makes the last matching id win; the whole
        // page is replaced by the captured href. If the id is absent, the page comes back
        // unchanged.
        return page.replaceFirst("(?s).*id=\"" + id + "\" href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
    }

    private static void basketOfAllShots() {
        // Clearing first gives each test the same basket of all three shots.
        admin.post("selection/clear");
        for (int shot = 1; shot <= 3; shot++) {
            admin.post("selection/add/" + id(shot));
        }
    }

    @Test
    void previewInTheBasketTakesTheAssetOutOfIt() {
        basketOfAllShots();
        String basket = admin.get("selectionExpanded.do");
        // The reluctant ".*?" takes the first preview link that contains Thumb-2.
        String preview = admin.get(basket.replaceFirst("(?s).*?href=\"(preview\\.do[^\"]*Thumb-2[^\"]*)\".*", "$1").replace("&amp;", "&"));
        assertTrue(preview.contains("id=\"asset" + id(2) + "\"") && preview.contains("id=\"place\">2 / 3<"), preview);
        // The deselect link drops the shown asset from the basket and shows the two left.
        String left = admin.get(link(preview, "deselect"));
        assertTrue(left.contains("id=\"asset" + id(1) + "\"") && left.contains("id=\"asset" + id(3) + "\"")
                && !left.contains("id=\"asset" + id(2) + "\""), left);
        // selection/ answers with the basket's ids as a bracketed list.
        assertEquals("[" + id(1) + "," + id(3) + "]", admin.get("selection/"));
    }

    @Test
    void viewerPageShowsThePictureWithItsZoomFile() {
        String viewer = admin.get("previewEngine.do?assetId=" + id(1));
        assertTrue(viewer.contains("<h1 id=\"fileName\">shot1.jpg</h1>") && viewer.contains("data-family=\"PICTURE\""), viewer);
        assertTrue(viewer.contains("ZoomifyServlet?file=13_" + id(1) + ".zoom&amp;requestType=1"), viewer);
    }

    @Test
    void zoomFileAnswersItsPropertiesOffsetsAndTiles() throws Exception {
        String file = "ZoomifyServlet?file=13_" + id(2) + ".zoom";
        String properties = "";
        // Polls up to 300 times, 100 ms apart (about 30 s), until the properties contain WIDTH,
        // since the zoom file may not be ready yet.
        for (int i = 0; i < 300 && !properties.contains("WIDTH"); i++, Thread.sleep(100)) {
            properties = admin.get(file + "&requestType=1");
        }
        // With 256-pixel tiles the levels are 600x400 (3x2=6 tiles), 300x200 (2x1=2) and 150x100
        // (1), nine in all.
        assertTrue(properties.contains("WIDTH=\"600\" HEIGHT=\"400\" NUMTILES=\"9\""), properties);
        String head = properties.replaceFirst(".*HEADERSIZE=\"(\\d+)\".*", "$1");
        // Nine tiles have ten offsets; offsets[8] to offsets[9] bound the last tile, whose width
        // is 600 − 2·256 = 88.
        String[] offsets = admin.get(file + "&requestType=2").trim().split(",");
        assertEquals(10, offsets.length);
        byte[] tile = admin.bytes(file + "&requestType=0&begin=" + offsets[8] + "&end=" + offsets[9] + "&head=" + head);
        assertEquals(88, ImageIO.read(new ByteArrayInputStream(tile)).getWidth(), "the last tile of the full size");
    }

    @Test
    void sidePanelShowsFieldsHardFactsAndFolders() {
        String panel = admin.get("assetToggleBarInfo.do?assetId=" + id(3));
        // hf98 is the hard fact that holds the file name.
        assertTrue(panel.contains("<label>Category</label>") && panel.contains("<dd id=\"hf98\">shot3.jpg</dd>")
                && panel.contains("<li>\\Archive\\Shots</li>") && panel.contains("index.do?PhotoId=" + id(3)), panel);
    }

    @Test
    void indexingOneAssetStoresItsFieldsAndDropsAnUncheckedFolder() {
        String form = admin.get("index.do?PhotoId=" + id(1));
        String shotsPath = "1." + shots.getId();
        // shot1 lies in Shots and Prints, so the form offers two folder paths.
        assertTrue(form.contains("name=\"folderPath0\" value=\"" + shotsPath + "\"") && form.contains("name=\"folderPath1\"")
                && form.contains("name=\"Free_100\""), form);

        // Only folderPath0 is sent, so the unchecked Prints link is dropped.
        String panel = admin.post("processFolderIndex.do", "assetId", String.valueOf(id(1)), "date_format", "yyyy-MM-dd",
                "Free_100", "Sunset on the pier", "Domain_101", "logo", "folderPath0", shotsPath);
        assertEquals("Sunset on the pier", stored(id(1), 100));
        assertEquals("logo", stored(id(1), 101));
        // Field 112 gets the indexing user's login although it is not posted.
        assertEquals("admin", stored(id(1), 112));
        // MIN(nodeId) and COUNT(*) in one string check that exactly one folder is left and that it
        // is Shots.
        assertEquals(shots.getId() + "/1", WebApp.value("SELECT n FROM (SELECT MIN(nodeId) || '/' || COUNT(*) AS n FROM AssetNode"
                + " WHERE dataId=?)", String.valueOf(id(1))));
        assertTrue(panel.contains("id=\"cf100\">Sunset on the pier<") && panel.contains("id=\"cf101\">Logo<")
                && panel.contains("<li>\\Archive\\Shots</li>") && !panel.contains("Prints"), panel);

        // The older form stores fields the same way.
        admin.post("processIndex.do", "assetId", String.valueOf(id(3)), "Free_100", "The older form");
        assertEquals("The older form", stored(id(3), 100));
    }

    @Test
    void indexingTheBasketWritesTheIncludedFieldToEveryAssetAndLeavesTheOthers() {
        // Field 100 values are read first, so the test can show they are left unchanged.
        List<Object> before = new ArrayList<>();
        for (int shot = 1; shot <= 3; shot++) {
            before.add(stored(id(shot), 100));
        }
        basketOfAllShots();
        String page = admin.get(link(admin.get("selectionExpanded.do"), "indexBasket"));
        assertTrue(page.contains("(3)") && page.contains("name=\"Include_101\"") && page.contains("id=\"asset" + id(2) + "\""), page);

        // Only field 101 is included, so its value is written to all three assets and "left out"
        // for Free_100 is ignored.
        admin.post("processAssetIndex.do", "date_format", "yyyy-MM-dd", "Include_101", "on", "Domain_101", "photo",
                "Free_100", "left out");
        for (int shot = 1; shot <= 3; shot++) {
            assertEquals("photo", stored(id(shot), 101));
            assertEquals(before.get(shot - 1), stored(id(shot), 100));
        }
    }

    @Test
    void indexingTheBasketPagesOverTheAssetsTheUserMayIndex() {
        WebApp.user("pager", "pw", "COMMON", System.currentTimeMillis(), 0);
        String inserter = "UPDATE AssetFreeCFValue SET [value]=? WHERE customFieldId=93 AND collectionId IN"
                + " (SELECT collectionId FROM AssetCFCollection WHERE assetId=?)";
        // Sets field 93 of shot3 to pager; the finally block sets it back to admin.
        WebApp.sql(inserter, "pager", id(3));
        try {
            Browser pager = WebApp.loggedIn("pager", "pw");
            WebApp.basket(pager, id(1), id(2), id(3));
            String page = pager.get("indexSelection.do?sel=1&pageSize=1");
            // With page size 1, the page shows a count of 1 and only shot3.
            assertTrue(page.contains("(1)") && page.contains("id=\"asset" + id(3) + "\""), page);
        } finally {
            WebApp.sql(inserter, "admin", id(3));
        }
    }

    @Test
    void restrictedAssetIsOpenOnlyToTheUsersOnItsList() {
        String form = admin.get("assetToggleBarRestrictions.do?assetId=" + id(2));
        assertTrue(form.contains("name=\"Free_301\" value=\"1\">") && form.contains("name=\"restrictions\" value=\"admin\""), form);
        // Checking Free_301 restricts the asset; the user list gets admin, and field 301 stores
        // "1".
        String saved = admin.post("processRestrictions.do", "assetId", String.valueOf(id(2)), "Free_301", "1");
        assertTrue(saved.contains("name=\"Free_301\" value=\"1\" checked"), saved);
        assertEquals("admin", WebApp.value("SELECT login FROM AssetRestriction WHERE assetId=?", String.valueOf(id(2))));
        assertEquals("1", stored(id(2), 301));

        WebApp.user("common", "pw", "COMMON", System.currentTimeMillis(), 0);
        String refused = WebApp.loggedIn("common", "pw").get("assetToggleBarInfo.do?assetId=" + id(2));
        // The COMMON user sees the no-access block and no thumbnail.
        assertTrue(refused.contains("id=\"noAccess\"") && !refused.contains("thumb_f"), refused);
        assertFalse(admin.get("assetToggleBarInfo.do?assetId=" + id(2)).contains("id=\"noAccess\""));
    }

    @Test
    void photoIdThatIsNoNumberGivesTheErrorPage() {
        // A PhotoId that is not a number gives the error page.
        assertTrue(admin.get("index.do?PhotoId=abc").contains("id=\"error\""));
    }
}
