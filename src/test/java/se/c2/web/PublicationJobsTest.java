/*
 * Publishes the basket from an editor's Browser and checks pages, mails and rows in Publication,
 * PublicationAsset, Users and DistributionList. admin makes an ADMIN user with a mail address.
 * publish opens the form and posts it with a default field set, whose values the caller overrides
 * by name. newestPublication then finds the new row, and status polls until its zip is ready. The
 * recipient side follows the mailed link in a new Browser, and the served zip is compared with the
 * file at the publication's PC order path.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.business.util.BusinessConstants;
import se.c2.util.resources.RM;
import se.c2.web.WebApp.Browser;

/**
 * Publications: publish the basket to a recipient or a distribution list, list, edit and remove
 * publications, the link login and the recipient's pages (with the publication's zip), distribution lists, the
 * pre-check.
 */
class PublicationJobsTest {

    private static Browser admin(String login) {
        WebApp.user(login, "pw", "ADMIN", System.currentTimeMillis(), 0);
        // Gives the editor a mail address built from the login.
        WebApp.sql("UPDATE Users SET email=? WHERE login=?", login + "@example.com", login);
        return WebApp.loggedIn(login, "pw");
    }

    private static String newestPublication() {
        // The highest id among publications not in status New; String.valueOf turns a missing row
        // into the text "null".
        return String.valueOf(WebApp.value("SELECT publicationId FROM Publication WHERE status<>? ORDER BY publicationId DESC", "New"));
    }

    private static String publish(Browser editor, String... recipient) {
        // Name/value pairs with dates in the yyyy/MM/dd form they declare, a blank recipient and
        // no distribution list.
        String[] fields = {"dateFormat", "yyyy/MM/dd", "startDate", "2030/05/01", "endDate", "2030/06/30", "project", "P7",
            "message", "Summer pictures", "name", "", "companyName", "", "email", "", "distributionList", "none"};
        for (int i = 0; i < recipient.length; i += 2) {
            for (int field = 0; field < fields.length; field += 2) {
                fields[field + 1] = fields[field].equals(recipient[i]) ? recipient[i + 1] : fields[field + 1];
            }
        }
        // The form is opened before the post, and the page must hold the date field.
        assertTrue(editor.get("newPublication.do").contains("name=\"startDate\""));
        return editor.post("processPubCreation.do", fields);
    }

    private static String status(String publicationId) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, then returns the status as it stands, so a timeout
        // shows up as an assertion on the last status.
        for (int i = 0; i < 100 && !"ZipReady".equals(WebApp.value("SELECT status FROM Publication WHERE publicationId=?", publicationId)); i++) {
            Thread.sleep(100);
        }
        return (String) WebApp.value("SELECT status FROM Publication WHERE publicationId=?", publicationId);
    }

    @Test
    void basketIsPublishedToARecipientWhoLogsInByTheLinkAndTheZipIsMade() throws Exception {
        Browser editor = admin("pia");
        int[] ids = WebApp.assets(editor, "pia", "pub-sea.jpg", "pub-sun.jpg");
        WebApp.basket(editor, ids[0], ids[1]);
        String page = editor.get("newPublication.do");
        assertTrue(page.contains("pub-sea.jpg") && page.contains("pub-sun.jpg"), page);

        assertTrue(publish(editor, "email", "carl@example.com", "name", "Carl").contains("id=\"notify\""));
        String id = newestPublication();
        assertEquals("ZipReady", status(id));
        assertTrue(editor.get("listPublication.do").contains("editPub.do?PublicationId=" + id));
        // Publishing to an e-mail makes a Users row tied to the publication and carrying that
        // address.
        String login = (String) WebApp.value("SELECT login FROM Users WHERE publicationId=?", id);
        assertEquals("carl@example.com", WebApp.value("SELECT email FROM Users WHERE login=?", login));
        String mail = WebApp.mail("carl@example.com", "publicationId=" + id);
        // The mail must hold the link with this publication's id; link.group() is the matched
        // text, which the recipient then opens.
        Matcher link = Pattern.compile("anonymousPublication.do\\?lang=en&publicationId=" + id).matcher(mail);
        assertTrue(link.find() && mail.contains(login) && mail.contains("Summer pictures"), mail);

        Browser recipient = new Browser();
        // The link's page frames seePublication.do, which lists the published files.
        assertTrue(recipient.get(link.group()).contains("src=\"seePublication.do\""));
        String seen = recipient.get("seePublication.do");
        assertTrue(seen.contains("pub-sea.jpg") && seen.contains("pub-sun.jpg") && seen.contains("<b>Your publication</b>"), seen);
        assertTrue(recipient.get("navigation.do?ActionName=FIRST_PAGE").contains("pub-sun.jpg"));

        RM.register("airport");
        // The PC order path is the zip file on disk; its entry names are sorted so their order
        // does not matter.
        String zip = AirportContext.context().getPublicationManager().getPublication(Integer.valueOf(id), null)
                .getOrderPath(BusinessConstants.PLATFORM_PC);
        assertEquals(List.of("pub-sea.jpg", "pub-sun.jpg"),
                WebApp.unzip(Files.readAllBytes(Paths.get(zip))).keySet().stream().sorted().toList());
        String download = recipient.get(OrderJobsTest.link(seen, "directDownload.do"));
        // The recipient's download page serves the same bytes as the zip on disk.
        assertArrayEquals(Files.readAllBytes(Paths.get(zip)), recipient.bytes(OrderJobsTest.link(download, "directDownloadAssetsControl")));
    }

    @Test
    void editAddsTheBasketAndChangesTheMessage() throws Exception {
        Browser editor = admin("pelle");
        int[] ids = WebApp.assets(editor, "pelle", "pub-one.jpg", "pub-two.jpg", "pub-three.jpg");
        WebApp.basket(editor, ids[0], ids[1]);
        publish(editor, "email", "dora@example.com");
        String id = newestPublication();
        // Waits for the first zip before the basket is replaced by the third asset.
        status(id);
        editor.post("selection/clear");
        WebApp.basket(editor, ids[2]);

        String form = editor.get("editPub.do?PublicationId=" + id);
        assertTrue(form.contains("processPubModification.do") && form.contains("value=\"dora@example.com\""), form);
        String login = (String) WebApp.value("SELECT login FROM Users WHERE publicationId=?", id);
        // addOk adds the current basket, so the publication ends with 3 assets. The new message
        // and end date show in the list, and the recipient is mailed about the change.
        editor.post("processPubModification.do", "ActionName", "addOk", "dateFormat", "yyyy/MM/dd", "startDate", "2030/05/01",
                "endDate", "2030/07/31", "message", "Now three", "email", "dora@example.com", "distributionList", "none",
                "userName", login, "password", "");
        status(id);
        String list = editor.get("listPublication.do");
        assertTrue(list.contains("Now three") && list.contains("2030/07/31"), list);
        assertEquals(3L, ((Number) WebApp.value("SELECT n FROM (SELECT COUNT(*) AS n FROM PublicationAsset WHERE publicationId=?) c", id)).longValue());
        assertTrue(WebApp.mail("dora@example.com", "has been changed").contains("has been changed"));
    }

    @Test
    void twoPublicationsAreCountedAndListedByMessageAndByFileCount() throws Exception {
        Browser editor = admin("sara");
        int[] ids = WebApp.assets(editor, "sara", "pub-sort1.jpg", "pub-sort2.jpg");
        WebApp.basket(editor, ids[0], ids[1]);
        // Today's processPubCreation count before the two publications; it must grow by exactly 2.
        int before = StatisticsJobsTest.today(editor, "processPubCreation");
        publish(editor, "email", "gus@example.com", "message", "zz two files");
        // The trailing quote keeps one id from matching a longer one: "PublicationId=12\"" is not
        // found inside "PublicationId=123\"".
        String two = "PublicationId=" + newestPublication() + "\"";
        editor.post("selection/clear");
        WebApp.basket(editor, ids[0]);
        publish(editor, "email", "gus@example.com", "message", "aa one file");
        String one = "PublicationId=" + newestPublication() + "\"";
        // Sorted by message or by file count, "aa one file" with one asset comes before "zz two
        // files" with two assets in both orders.
        for (String column : List.of("message", "assets")) {
            String list = editor.get("listPublication.do?LinkValue=" + column);
            assertTrue(list.indexOf(one) >= 0 && list.indexOf(one) < list.indexOf(two), list);
        }
        assertEquals(before + 2, StatisticsJobsTest.today(editor, "processPubCreation"));
        // the result pages of other tests stay as they were
        AirportContext.context().getAssetManager().deleteAssetCollectionConfirmation(true, List.of(ids[0], ids[1]), "admin");
    }

    @Test
    void removingAPublicationTakesItsUserWithIt() throws Exception {
        Browser editor = admin("rut");
        WebApp.basket(editor, WebApp.assets(editor, "rut", "pub-gone.jpg"));
        publish(editor, "email", "erik@example.com");
        String id = newestPublication();
        String login = (String) WebApp.value("SELECT login FROM Users WHERE publicationId=?", id);
        // The removal page offers one checkbox per publication, named checkBox plus its id.
        assertTrue(editor.get("removePublication.do").contains("name=\"checkBox" + id + "\""));

        // Removing the publication also deletes its recipient user, so the old link then shows the
        // error message.
        assertTrue(editor.post("processRemPub.do", "checkBox" + id, "ok").contains("id=\"notify\""));
        assertNull(WebApp.value("SELECT publicationId FROM Publication WHERE publicationId=?", id));
        assertNull(WebApp.value("SELECT login FROM Users WHERE login=?", login));
        assertTrue(new Browser().get("anonymousPublication.do?lang=en&publicationId=" + id).contains("id=\"errorMsg\""));
    }

    @Test
    void distributionListIsMadeEditedPublishedToAndRemoved() throws Exception {
        Browser editor = admin("lisa");
        WebApp.user("gunnar", "pw", "COMMON", System.currentTimeMillis(), 0);
        WebApp.sql("UPDATE Users SET name='Gunnar', email='gunnar@example.com' WHERE login='gunnar'");
        assertTrue(editor.get("newDistributionList.do").contains("value=\"gunnar\""));
        // RecipList repeats: one entry is "Name <address>" for an outside person, the other a
        // login. The edit page shows the first escaped as HTML.
        editor.post("processNewList.do", "listName", "Friends", "RecipList", "Anna Berg <anna@example.com>", "RecipList", "gunnar");
        String listId = String.valueOf(WebApp.value("SELECT id FROM DistributionList WHERE name=?", "Friends"));
        assertTrue(editor.get("editDistributionList.do?id=" + listId).contains("Anna Berg &lt;anna@example.com&gt;"));
        editor.post("processEditList.do", "listId", listId, "listName", "Partners", "RecipList", "Anna Berg <anna@example.com>",
                "RecipList", "gunnar");
        assertTrue(editor.get("listDistributionLists.do").contains(">Partners</a>"));

        WebApp.basket(editor, WebApp.assets(editor, "lisa", "pub-list.jpg"));
        publish(editor, "distributionList", listId);
        String id = newestPublication();
        status(id);
        // One recipient user per list member: the outside entry and gunnar.
        assertEquals(2L, ((Number) WebApp.value("SELECT n FROM (SELECT COUNT(*) AS n FROM Users WHERE publicationId=?) c", id)).longValue());
        // The outside member is greeted by the name from the list entry.
        assertTrue(WebApp.mail("anna@example.com", "Hello Anna Berg").contains("Hello Anna Berg"));
        assertTrue(WebApp.mail("gunnar@example.com", "publicationId=" + id).contains("publicationId=" + id));

        assertTrue(editor.post("processRemoveList.do", "checkBox" + listId, "ok").contains("id=\"notify\""));
        assertNull(WebApp.value("SELECT id FROM DistributionList WHERE id=?", listId));
    }

    @Test
    void aListMemberWhoseUserWasRemovedIsLeftOut() throws Exception {
        Browser editor = admin("maja");
        WebApp.user("olle", "pw", "COMMON", System.currentTimeMillis(), 0);
        editor.post("processNewList.do", "listName", "Leavers", "RecipList", "Eva Ek <eva@example.com>", "RecipList", "olle");
        String listId = String.valueOf(WebApp.value("SELECT id FROM DistributionList WHERE name=?", "Leavers"));
        // olle's user is deleted after the list is made, so publishing to the list makes only one
        // recipient user.
        AirportContext.context().getUserManager().deleteUserLogin("olle");
        WebApp.basket(editor, WebApp.assets(editor, "maja", "pub-leaver.jpg"));
        publish(editor, "distributionList", listId);
        String id = newestPublication();
        status(id);
        assertEquals(1L, ((Number) WebApp.value("SELECT n FROM (SELECT COUNT(*) AS n FROM Users WHERE publicationId=?) c", id)).longValue());
    }

    @Test
    void thePublicationPageStopsAnEndBeforeTheStartAndAMissingRecipient() throws Exception {
        Browser editor = admin("olof");
        WebApp.basket(editor, WebApp.assets(editor, "olof", "pub-check.jpg"));
        String page = editor.get("newPublication.do");
        // The page script itself stops an end date before the start date and a missing recipient,
        // each with its own alert.
        assertTrue(page.contains("onsubmit=\"return checkPublication(this)\""), page);
        assertTrue(page.contains("form.endDate.value < form.startDate.value")
                && page.contains("alert(\"The end date is before the start date.\")"), page);
        assertTrue(page.contains("form.distributionList.value == 'none'")
                && page.contains("alert(\"Give a recipient's e-mail or choose a distribution list.\")"), page);
        editor.post("selection/clear");
        // With the basket cleared, the page only says that no assets are selected.
        assertTrue(editor.get("newPublication.do").contains("No assets selected."));
    }

    @Test
    void preCheckListsTheFilesLackingAMandatoryField() throws Exception {
        Browser editor = admin("maja");
        WebApp.basket(editor, WebApp.assets(editor, "maja", "pub-ean.jpg"));
        // With no mandatory field missing, the pre-check goes straight on to the publication form.
        assertTrue(editor.get("requestPublishPreCheckAction.do").contains("name=\"startDate\""));
        // Makes custom field 140 mandatory for this check only. The finally block resets it, even
        // when the assertion fails, so other tests see the field unchanged.
        WebApp.sql("UPDATE CustomField SET mandatory=1 WHERE id=140");
        try {
            String page = editor.get("requestPublishPreCheckAction.do");
            assertTrue(page.contains("<li>pub-ean.jpg</li>"), page);
        } finally {
            WebApp.sql("UPDATE CustomField SET mandatory=0 WHERE id=140");
        }
    }
}
