/*
 * Drives the news pages through a Browser and checks both the HTML returned and rows in the
 * database. The Browser is logged in as admin or as a new COMMON user. publish walks the write job
 * in the order its pages expect: a get of the controller, then posts to the image, permissions and
 * process steps. It then finds the new item by its header. Each test writes items with headers of
 * its own, so the header lookup finds the item just written even though all tests share one
 * database.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import se.c2.web.WebApp.Browser;

/** News: write an item through its steps, read, edit and delete it; who sees it on the home page, and when. */
class NewsJobsTest {

    /**
     * ISO form such as 2030-05-01, taken once when the class loads; it is sent as the publication
     * date and is also expected back, prefilled, on the permissions page of an edit.
     */
    private static final String TODAY = LocalDate.now().toString();

    /** Writes an item through the steps of the job; returns its id. */
    private static String publish(Browser browser, String header, String image, String day, String... roles) {
        // The get opens the job before the three posts, and each post carries only the fields of
        // its own step.
        browser.get("publishNewsItemController.do");
        browser.post("publishNewsAttachImage.do", "header", header, "summary", header + " in short", "body", "<b>All</b> of it");
        browser.post("publishNewsSetPermissions.do", "image", image);
        // Name/value pairs: publicationdate and day first, then one viewrights pair per role, so
        // the name repeats once per role. Roles {"COMMON", "ADMIN"} give length 6:
        // publicationdate, day, viewrights, COMMON, viewrights, ADMIN.
        String[] fields = new String[2 * roles.length + 2];
        fields[0] = "publicationdate";
        fields[1] = day;
        for (int i = 0; i < roles.length; i++) {
            fields[2 * i + 2] = "viewrights";
            fields[2 * i + 3] = roles[i];
        }
        browser.post("publishNewsProcess.do", fields);
        // The header is matched in its stored, HTML-escaped form, so "Spring's catalogue" is
        // looked up as "Spring&#39;s catalogue". When no row matches, the method returns null;
        // userWithoutTheEditRightCannotPublish checks for exactly that.
        Object id = WebApp.value("SELECT id FROM NewsItem WHERE header=?", header.replace("'", "&#39;"));
        return id == null ? null : id.toString();
    }

    /**
     * Makes a COMMON user with password pw and returns a Browser logged in as that user; each test
     * passes its own login.
     */
    private static Browser common(String login) {
        WebApp.user(login, "pw", "COMMON", System.currentTimeMillis(), 0);
        return WebApp.loggedIn(login, "pw");
    }

    @Test
    void writtenItemIsOnTheHomePagesOfItsRolesWithItsImage() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertTrue(admin.get("home.do").contains("id=\"writeNews\""));
        String write = admin.get("publishNewsItemController.do");
        assertTrue(write.contains("action=\"publishNewsAttachImage.do\"") && write.contains("Administrator"), write);
        String id = publish(admin, "Spring's catalogue", "42", TODAY, "COMMON");

        // The item was written with image 42, so the home page must show that image's thumbnail in
        // this exact tag.
        String image = "<img class=\"newsImage\" src=\"DocumentInspectorControl/42/thumb_f9\"";
        String home = admin.get("home.do");
        assertTrue(home.contains("readNewsController.do?id=" + id + "\">Spring&#39;s catalogue<") && home.contains(image), home);
        String commonHome = common("nora").get("home.do");
        assertTrue(commonHome.contains("Spring&#39;s catalogue") && commonHome.contains(image), commonHome);
        // A COMMON reader sees the item but no edit link.
        assertFalse(commonHome.contains("editNewsItemController.do"), commonHome);
    }

    @Test
    void readOpensTheWholeItem() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String id = publish(admin, "Opening hours", "7", TODAY, "COMMON");
        String read = common("olle").get("readNewsController.do?id=" + id);
        assertTrue(read.contains("id=\"newsHeader\">Opening hours<") && read.contains("<b>All</b> of it")
                && read.contains("id=\"newsAuthor\">Administrator<") && read.contains("DocumentInspectorControl/7/thumb_f9"), read);
    }

    @Test
    void editedHeaderReplacesTheOldOneOnTheHomePage() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String id = publish(admin, "Old header", "", TODAY, "COMMON");
        admin.get("home.do");
        String edit = admin.get("editNewsItemController.do?articleId=" + id);
        assertTrue(edit.contains("id=\"newsTitle\">Edit news<") && edit.contains("value=\"Old header\""), edit);
        // The edit goes through the same image, permissions and process pages as a new item. The
        // permissions page comes back with the item's role checked and its date filled in.
        admin.post("publishNewsAttachImage.do", "header", "New header");
        String grant = admin.post("publishNewsSetPermissions.do", "image", "");
        assertTrue(grant.contains("value=\"COMMON\" checked") && grant.contains("value=\"" + TODAY + "\""), grant);
        admin.post("publishNewsProcess.do", "viewrights", "COMMON", "publicationdate", TODAY);

        String home = common("pia").get("home.do");
        assertTrue(home.contains("id=" + id + "\">New header<") && !home.contains(">Old header<"), home);
    }

    @Test
    void deletedItemIsGone() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String id = publish(admin, "Short-lived", "", TODAY, "COMMON");
        // Deleting returns the news list without the item and also removes its role rows, so a
        // reader following the old id gets the noNews page.
        String list = admin.get("deleteNewsItemController.do?articleId=" + id);
        assertTrue(list.contains("<h1>News</h1>") && !list.contains("Short-lived"), list);
        assertNull(WebApp.value("SELECT role FROM NewsItemAccess WHERE newsId=?", id));
        assertTrue(common("rut").get("readNewsController.do?id=" + id).contains("id=\"noNews\""));
    }

    @Test
    void homePageListsOnlyPublishedItemsTheRoleMayRead() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        publish(admin, "For admins", "", TODAY, "ADMIN");
        // An item dated seven days ahead is hidden from readers, as is one only for ADMIN, while
        // the writer's home page lists both.
        publish(admin, "Next week", "", LocalDate.now().plusDays(7).toString(), "COMMON");
        String commonHome = common("sven").get("home.do");
        assertFalse(commonHome.contains("For admins") || commonHome.contains("Next week"), commonHome);
        String adminHome = admin.get("home.do");
        assertTrue(adminHome.contains("For admins") && adminHome.contains("Next week"), "writers see items to come");

        admin.get("publishNewsItemController.do");
        admin.post("publishNewsAttachImage.do", "header", "Undated");
        admin.post("publishNewsSetPermissions.do", "image", "");
        // A date in day.month.year form instead of the ISO form is refused with the error page.
        String undated = admin.post("publishNewsProcess.do", "viewrights", "COMMON", "publicationdate", "18.12.2026");
        assertTrue(undated.contains("id=\"error\""), undated);
    }

    @Test
    void userWithoutTheEditRightCannotPublish() {
        // A COMMON user lacks the right to write, so no item is stored and the header lookup
        // yields null.
        assertNull(publish(common("tor"), "Not allowed", "", TODAY, "COMMON"));
    }

    @Test
    void aNewsPageThatIsNoNumberShowsTheFirstPage() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String id = publish(admin, "First page", "", TODAY, "COMMON");
        // A newsPage value that is not a number falls back to the first page, where the newly
        // written item is listed.
        String home = admin.get("home.do?newsPage=next");
        assertTrue(home.contains("readNewsController.do?id=" + id + "\">First page<"), home);
    }
}
