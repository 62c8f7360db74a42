/*
 * Checks the session basket through HTTP requests of logged-in browsers. A one-time setup makes
 * two folders through the tree model, fills them by upload and insert, and keeps the ids on folder
 * A's result page for every test. The tests add and remove assets through the selection servlet,
 * whose answers are JSON id lists, then page through and empty the expanded basket, and save,
 * load, show and delete named baskets. Each session and each user must see only its own basket.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.web.WebApp.Browser;

/**
 * The basket: the /selection servlet from the result pages, the expanded basket, and baskets saved
 * by name. Folder A holds three files and folder B four, uploaded and inserted by admin.
 */
class BasketJobsTest {

    private static String folderA;
    private static String folderB;
    /**
     * Asset ids of folder A in result-page order; tests index up to its third entry.
     */
    private static List<String> a;

    @BeforeAll
    static void folders() throws Exception {
        Browser admin = WebApp.loggedIn("admin", "admin");
        folderA = folder(admin, "Basket A", "ba1.jpg", "ba2.jpg", "ba3.jpg");
        folderB = folder(admin, "Basket B", "bb1.jpg", "bb2.jpg", "bb3.jpg", "bb4.jpg");
        a = ids(admin.get("basicSearch.do?path=" + folderA));
    }

    /** A new folder under the root with these files uploaded and inserted; its path. */
    private static String folder(Browser admin, String name, String... files) throws Exception {
        // The folder is made directly on the tree model under node 1, so its path is "1." followed
        // by its new id.
        XMTreeNode folder = TreeModelFactory.createInstance("Asset", name);
        TreeModelFactory.getInstance(1, "Asset").addChild(folder);
        String path = "1." + folder.getId();
        // The list holds name, value pairs, and totalFiles must equal the count of file_N pairs
        // added below.
        List<String> fields = new ArrayList<>(List.of("ActionName", "okInsert", "myPath", path, "totalFiles", "" + files.length));
        for (int i = 0; i < files.length; i++) {
            // Each file is an 8 by 8 green JPEG, uploaded before the single insert request names
            // them all.
            admin.upload("uploadServlet", files[i], WebApp.jpeg(Color.GREEN, 8, 8));
            fields.addAll(List.of("file_" + i, "admin/" + files[i]));
        }
        admin.post("processInsert.do", fields.toArray(new String[0]));
        // Waits up to 300 times 100 ms, about 30 seconds, until the result page shows a basket
        // button for every file; it returns the path even if they never appear.
        for (int i = 0; i < 300 && ids(admin.get("basicSearch.do?path=" + path)).size() < files.length; i++) {
            Thread.sleep(100);
        }
        return path;
    }

    /** The asset ids of a result page's basket buttons. */
    private static List<String> ids(String page) {
        List<String> ids = new ArrayList<>();
        // Both add and remove buttons count, so an asset is found whether or not it is already in
        // the basket.
        Matcher id = Pattern.compile("selection/(?:add|remove)/(\\d+)").matcher(page);
        while (id.find()) {
            ids.add(id.group(1));
        }
        return ids;
    }

    /** The ids of the servlet's answer ("[3,7]"), sorted. */
    private static Set<String> answer(String json) {
        // Strips the brackets and splits on commas, so "[3,7]" gives {3,7}, while "[]" gives a set
        // holding one empty string.
        return new TreeSet<>(List.of(json.replaceAll("[\\[\\]]", "").split(",")));
    }

    @Test
    void resultPagesAddAndRemoveFilesAndWholeFoldersThroughTheServlet() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertEquals("[" + a.get(0) + "]", admin.post("selection/add/" + a.get(0)));
        assertEquals("[" + a.get(0) + "]", admin.post("selection/add/" + a.get(0)), "a file is in the basket once");
        admin.post("selection/add/" + a.get(1));
        assertEquals("[" + a.get(0) + "," + a.get(1) + "]", admin.get("selection/"), "kept across requests");

        List<String> b = ids(admin.get("basicSearch.do?path=" + folderB));
        Set<String> both = new TreeSet<>(b);
        both.addAll(a.subList(0, 2));
        // addContext adds every asset of the last result page, folder B's four, to the two from A.
        assertEquals(both, answer(admin.post("selection/addContext")));
        String marked = admin.get("basicSearch.do?path=" + folderB);
        // All four rows are marked; split yields one more part than there are matches.
        assertEquals(4, marked.split("class=\"selected\"").length - 1, marked);
        // removeContext takes away only the result page's assets, which leaves the two from A.
        assertEquals("[" + a.get(0) + "," + a.get(1) + "]", admin.post("selection/removeContext"));
        assertEquals("[" + a.get(1) + "]", admin.post("selection/remove/" + a.get(0)));
        assertEquals("[]", admin.post("selection/clear"));

        assertEquals("[]", WebApp.loggedIn("admin", "admin").get("selection/"), "each session has its own basket");
        // An unknown command answers with an error page containing 500.
        assertTrue(admin.post("selection/bogus").contains("500"));
        // A browser without a session is refused with 403.
        assertEquals(403, new Browser().download("selection/").statusCode());
    }

    @Test
    void expandedBasketPagesRemovesOneAndEmpties() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        admin.get("basicSearch.do?path=" + folderB);
        // Six assets in all: folder B's four plus two from A.
        admin.post("selection/addContext");
        admin.post("selection/add/" + a.get(0));
        admin.post("selection/add/" + a.get(1));

        String page = admin.get("selectionExpanded.do?displayImages=yes");
        // Five files fit on a page, so the first page shows 1 to 5 of 6.
        assertTrue(page.contains("basketFirst\">1<") && page.contains("basketLast\">5<") && page.contains("basketTotal\">6<"), page);
        String next = admin.get("selExpandNavigation.do?ActionName=NEXT_PAGE");
        // The second page starts at the sixth and holds one file name, so split gives two parts.
        assertTrue(next.contains("basketFirst\">6<") && next.split("class=\"fileName\"").length == 2, next);
        assertTrue(admin.get("selExpandNavigation.do").contains("basketFirst\">6<"), "no action keeps the page");
        assertTrue(admin.get("selExpandNavigation.do?ActionName=GOTO_PAGE&Pagenr=").contains("basketFirst\">6<"), "an empty page number keeps the page");

        // Removes one asset by PhotoId, leaving five.
        String removed = admin.get("clearSelExp.do?ActionName=REMOVEFROMSELECTION&PhotoId=" + a.get(0));
        assertTrue(removed.contains("basketTotal\">5<") && removed.contains("photoFromSERemoved"), removed);
        assertFalse(answer(admin.get("selection/")).contains(a.get(0)));
        assertTrue(admin.get("toggleBarSelection.do").contains("basketTotal\">5<"));

        assertTrue(admin.get("clearSelExp.do?ActionName=clearSelection").contains("The basket is empty."));
        assertEquals("[]", admin.get("selection/"));
    }

    @Test
    void theLeftFrameOpensTheBasketWhosePagesShowEachFileOnceAndWhoseMenuLeadsToItsPages() throws Exception {
        Browser admin = WebApp.loggedIn("admin", "admin");
        // The file names sort in a different order from the upload order.
        admin.get("basicSearch.do?path=" + folder(admin, "Basket paged", "pz1.jpg", "pz2.jpg", "pz3.jpg", "pa1.jpg", "pa2.jpg", "pa3.jpg"));
        admin.post("selection/addContext");
        // Follows the left frame's basket link, found by OrderJobsTest.link, to the first page,
        // and from there the next-page link.
        String first = admin.get(OrderJobsTest.link(admin.get("leftFrame.do"), "toggleBarSelection.do"));
        String next = admin.get(OrderJobsTest.link(first, "selExpandNavigation.do\\?ActionName=NEXT_PAGE"));
        Matcher name = Pattern.compile("class=\"fileName\">([^<]*)<").matcher(first + next);
        List<String> shown = new ArrayList<>();
        while (name.find()) {
            shown.add(name.group(1));
        }
        // Across both pages each file shows once, sorted by name.
        assertEquals(List.of("pa1.jpg", "pa2.jpg", "pa3.jpg", "pz1.jpg", "pz2.jpg", "pz3.jpg"), shown);
        // The order link on the basket page must list the last file.
        assertTrue(admin.get(OrderJobsTest.link(first, "newOrder.do")).contains(">pz3.jpg<"));
    }

    @Test
    void basketIsSavedByNameLoadedBackShownAndDeleted() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        admin.post("selection/add/" + a.get(0));
        admin.post("selection/add/" + a.get(2));
        assertTrue(admin.get("viewSelection.do").contains(">ba3.jpg<"));
        assertTrue(admin.get("loadSelections.do").contains("name=\"nameValue\""));

        // Saving stores the basket under a name, with a creator and an expiry date in the given
        // format, and then empties the current basket.
        String saved = admin.post("addSelection.do", "actionName", "save", "nameValue", "Summer picks", "createValue", "Anna",
                "expireDate", "2099-12-31", "dateFormat", "yyyy-MM-dd");
        assertTrue(saved.contains("class=\"name\">Summer picks<") && saved.contains("2099-12-31"), saved);
        assertEquals("[]", admin.get("selection/"));
        // The key of the saved row is read from UserSelections so the basket can be reached by
        // URL.
        String key = WebApp.value("SELECT selectionKey FROM UserSelections WHERE name=?", "Summer picks").toString();

        // Loading puts its two assets back into the current basket.
        assertTrue(admin.get("loadSelection.do?key=" + key).contains("basketTotal\">2<"));
        assertEquals(new TreeSet<>(List.of(a.get(0), a.get(2))), answer(admin.get("selection/")));
        // Without an action, removeSelection shows the saved basket instead of deleting it.
        String shown = admin.get("removeSelection.do?key=" + key);
        assertTrue(shown.contains("selectionName\">Summer picks<") && shown.contains(">ba1.jpg<"), shown);

        // A second user, not in admin's role, must neither see, load nor delete admin's basket.
        WebApp.user("peeker", "pw", "COMMON", System.currentTimeMillis(), 0);
        Browser peeker = WebApp.loggedIn("peeker", "pw");
        assertFalse(peeker.get("removeSelection.do?key=" + key).contains("Summer picks"), "another user's basket");
        peeker.get("loadSelection.do?key=" + key);
        assertEquals("[]", peeker.get("selection/"));
        peeker.get("removeSelection.do?actionName=delete&key=" + key);
        // The row survives the other user's delete request.
        assertEquals("Summer picks", WebApp.value("SELECT name FROM UserSelections WHERE selectionKey=?", key));

        assertFalse(admin.get("removeSelection.do?actionName=delete&key=" + key).contains("Summer picks"));
        assertNull(WebApp.value("SELECT name FROM UserSelections WHERE selectionKey=?", key));
    }

    @Test
    void savedBasketRules() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        // An unknown key gives a message, not an error.
        assertTrue(admin.get("loadSelection.do?key=999999").contains("The saved basket could not be found."));

        admin.post("selection/add/" + a.get(1));
        assertTrue(admin.get("clearSelExp.do").contains(">ba2.jpg<"), "shown before the expanded basket was");
        // A 300-character name cannot be saved.
        String failed = admin.post("addSelection.do", "actionName", "save", "nameValue", "x".repeat(300), "createValue", "",
                "expireDate", "2099-12-31", "dateFormat", "yyyy-MM-dd");
        assertTrue(failed.contains("The basket could not be saved."), failed);
        assertEquals("[" + a.get(1) + "]", admin.get("selection/"), "a basket not saved is kept");

        // Saved with a past expiry date.
        admin.post("addSelection.do", "actionName", "save", "nameValue", "Old picks", "createValue", "", "expireDate",
                "2001-01-01", "dateFormat", "yyyy-MM-dd");
        String key = WebApp.value("SELECT selectionKey FROM UserSelections WHERE name=?", "Old picks").toString();
        assertTrue(admin.get("removeSelection.do?key=" + key + "&page=9").contains(">ba2.jpg<"), "a page past the end shows the last");
        assertFalse(admin.get("loadSelections.do").contains("Old picks"), "expired baskets are removed");
    }
}
