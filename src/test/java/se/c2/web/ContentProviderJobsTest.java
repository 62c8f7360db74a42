/*
 * Drives the web app through browser sessions to test the content-provider workflow end to end,
 * checking each result through pages, SQL rows, stored files and the mails sent. A provider
 * uploads files and inserts them for review, requests publishing of its basket, and the
 * administrator then publishes or rejects them. Two helpers set up the shared state: provider adds
 * the PROVIDERS role once and then a fresh user under admin, and inserted uploads JPEGs and
 * inserts them, returning the assets. Each test uses its own login and file names, and the role
 * setup is guarded, so tests do not clash over rows that other tests create.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.util.resources.RM;
import se.c2.web.WebApp.Browser;

/**
 * Content providers (a role with ENGINE.ROLEDETAILS.CONTENTPROVIDER, the administrator their parent):
 * insert for review, their files by upload status, request publishing, publish or reject; the bong home page.
 */
class ContentProviderJobsTest {

    /** A new content provider made by the administrator, logged in, on its files page. */
    private static Browser provider(String login) {
        // The role, its content-provider action and the admin mail address are added only on the
        // first call; later calls find PROVIDERS and skip the block, so no duplicate role appears.
        // MAX(id) + 1 supplies the next id because the insert gives no id of its own.
        if (WebApp.value("SELECT id FROM Roles WHERE name=?", "PROVIDERS") == null) {
            WebApp.sql("INSERT INTO Roles (id, name) SELECT MAX(id) + 1, ? FROM Roles", "PROVIDERS");
            WebApp.sql("INSERT INTO RoleAction (roleId, action) SELECT id, ? FROM Roles WHERE name='PROVIDERS'",
                    "ENGINE.ROLEDETAILS.CONTENTPROVIDER");
            // Review-request mails go to the administrator, so it needs an address; the request
            // test reads them at admin@localhost.
            WebApp.sql("UPDATE Users SET email=? WHERE login='admin'", "admin@localhost");
        }
        WebApp.loggedIn("admin", "admin").post("processNewUser.do", "toAdmin", "CM_ADMIN", "login", login, "password", "pw",
                "name", login, "email", login + "@example.com", "RadioUserType", "PROVIDERS", "userparent", "admin");
        Browser provider = WebApp.loggedIn(login, "pw");
        // mode0 on the home page shows that the new account opened in the provider view.
        assertTrue(provider.get("home.do").contains("id=\"mode0\""));
        return provider;
    }

    /** The files sent and inserted for review, as assets once their thumbnails are made. */
    private static List<Asset> inserted(Browser provider, String... names) throws Exception {
        // Uploads come first and sit as incoming files; contentProviderInsert.do then inserts
        // them, with totalFiles set to the count, for example "2" for two names.
        for (String name : names) {
            provider.upload("uploadServlet", name, WebApp.jpeg(Color.ORANGE, 60, 40));
        }
        assertTrue(provider.get("uploadContentProviderHome.do").contains("formaction=\"contentProviderInsert.do\""));
        String files = provider.post("contentProviderInsert.do", "totalFiles", String.valueOf(names.length));
        List<Asset> assets = new ArrayList<>();
        for (String name : names) {
            // Each name must be listed on the result page before its asset is looked up.
            assertTrue(files.contains("class=\"fileName\">" + name + "<"), files);
            assets.add(WebApp.inserted(name));
        }
        return assets;
    }

    /**
     * Loads a new Asset by id instead of reading the passed object, so the value is what the
     * server last wrote. Across these tests field 300 is null after insert, "1" after a request,
     * "2" after a rejection and "3" after publishing.
     */
    private static String status(Asset asset) {
        return new Asset(asset.getAssetId()).getCustomFieldValue(300);
    }

    @Test
    void filesInsertedForReviewLieInTheProvidersFolderWithQuickThumbnailsAndNoStatus() throws Exception {
        Browser provider = provider("cpinsert");
        List<Asset> assets = inserted(provider, "cp-sun.jpg", "cp-sea.jpg");
        // The provider's folder is the child of the user files folder named after its login.
        String folder = String.valueOf(TreeModelFactory.getUserFilesFolder().getChild("cpinsert").getId());
        for (Asset asset : assets) {
            assertEquals(folder, WebApp.value("SELECT nodeId FROM AssetNode WHERE dataId=?", asset.getAssetIdStr()).toString());
            // Field 93 holds the uploading provider's login.
            assertEquals("cpinsert", asset.getCustomFieldValue(93));
            assertEquals(null, status(asset));
            File quick = new File(RM.getString("FormOperations", "repository") + "quick", asset.getAssetId() + ".jpg");
            // Quick thumbnails appear in the background, so this polls up to 100 times at 100 ms,
            // about 10 seconds, before asserting.
            for (int i = 0; i < 100 && !quick.isFile(); i++) {
                Thread.sleep(100);
            }
            assertTrue(quick.isFile());
        }
        // cfMode picks the status list: 0 not yet requested, 1 requested, 3 published.
        String notRequested = provider.get("contentProviderSearch.do?cfMode=0");
        assertTrue(notRequested.contains("Not yet requested</h1>") && notRequested.contains("cp-sea.jpg"), notRequested);
        assertFalse(provider.get("contentProviderSearch.do?cfMode=1").contains("cp-sea.jpg"));
        // A second provider names cpinsert through modeContentProvider and must still not see its
        // files.
        String other = provider("cpother").get("contentProviderSearch.do?cfMode=0&modeContentProvider=cpinsert");
        assertFalse(other.contains("cp-sea.jpg"), "a provider sees only its own files");
    }

    @Test
    void theSilentInsertTakesTheIncomingFilesIntoTheProvidersFolder() throws Exception {
        Browser provider = provider("cpsilent");
        provider.upload("uploadServlet", "cp-silent.jpg", WebApp.jpeg(Color.BLUE, 30, 20));
        provider.get("contentProviderSearch.do?cfMode=0");
        assertTrue(provider.post("processCustomInsert.do").contains("cp-silent.jpg"));
        Asset asset = WebApp.inserted("cp-silent.jpg");
        assertEquals(String.valueOf(TreeModelFactory.getUserFilesFolder().getChild("cpsilent").getId()),
                WebApp.value("SELECT nodeId FROM AssetNode WHERE dataId=?", asset.getAssetIdStr()).toString());
    }

    @Test
    void requestingPublishingSetsTheStatusAndMailsTheReviewerWithTheQuickImages() throws Exception {
        Browser provider = provider("cprequest");
        Asset asset = inserted(provider, "cp-ask.jpg", "cp-keep.jpg").get(0);
        // Only cp-ask goes into the basket, so the request covers it alone and the mail must not
        // mention cp-keep.
        provider.post("selection/add/" + asset.getAssetId());
        // Mode 0 requests publishing; the rejection test posts mode 1. The newline in the message
        // appears in the mail as <br/>.
        provider.post("requestPublish.do", "mode", "0", "message", "Please\npublish");
        assertEquals("1", status(asset));
        assertTrue(provider.get("contentProviderSearch.do?cfMode=1").contains("cp-ask.jpg"));
        assertFalse(provider.get("contentProviderSearch.do?cfMode=0").contains("cp-ask.jpg"));

        String mail = WebApp.mail("admin@localhost", "cp-ask.jpg");
        assertTrue(mail.contains("Please<br/>publish") && !mail.contains("cp-keep.jpg"), mail);
        // The greedy pattern keeps the last RequestPublishImage path that follows /airport/, up to
        // its closing quote, e.g. "RequestPublishImage/publish/42.jpg" for asset 42.
        String image = mail.replaceFirst("(?s).*/airport/(RequestPublishImage/[^\"]*)\".*", "$1");
        assertEquals("RequestPublishImage/publish/" + asset.getAssetId() + ".jpg", image);
        // 0xFF 0xD8 are the JPEG start-of-image bytes, which shows that the served quick image is
        // a real JPEG.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(provider.bytes(image), 2));
        // The admin home page links to the review, with the & escaped as &amp; in the HTML.
        assertTrue(WebApp.loggedIn("admin", "admin").get("home.do").contains("contentProviderRedirect.do?id=cprequest&amp;action=ok"));
    }

    @Test
    void publishingCopiesTheBasketIntoTheFoldersSetsItPublishedAndMailsTheUploader() throws Exception {
        Browser provider = provider("cppublish");
        Asset asset = inserted(provider, "cp-publish.jpg").get(0);
        provider.post("selection/add/" + asset.getAssetId());
        provider.post("requestPublish.do", "mode", "0", "message", "");
        int pictures = WebApp.folder("Pictures").getId();

        Browser admin = WebApp.loggedIn("admin", "admin");
        String review = admin.get("contentProviderRedirect.do?id=cppublish&action=ok");
        assertTrue(review.contains("cp-publish.jpg") && review.contains("id=\"publish\""), review);
        admin.post("selection/add/" + asset.getAssetId());
        // destinationPath takes the form "1.<folder id>"; a comma-separated list gives several
        // targets, as in the two-folder test.
        admin.post("publishFiles.do", "destinationPath", "1." + pictures);
        // The asset in Pictures has the same id, so the original asset is placed in the folder,
        // not duplicated.
        assertTrue(TreeModelFactory.getAssetsFromNode(pictures).stream().anyMatch(copy -> copy.getAssetId() == asset.getAssetId()));
        assertEquals("3", status(asset));
        assertTrue(WebApp.mail("cppublish@example.com", "cp-publish.jpg").contains("has published these files"));
        assertTrue(provider.get("contentProviderSearch.do?cfMode=3").contains("cp-publish.jpg"));
    }

    @Test
    void rejectingSetsTheBasketRejectedAndMailsTheUploader() throws Exception {
        Browser provider = provider("cpreject");
        Asset asset = inserted(provider, "cp-reject.jpg").get(0);
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertTrue(admin.get("contentProviderRedirect.do?id=cpreject&action=rejected").contains("Rejected</h1>"));
        // Under cfMode 0 the administrator sees the provider's file that has not yet been
        // requested.
        assertTrue(admin.get("contentProviderSearch.do?cfMode=0").contains("cp-reject.jpg"));
        admin.post("selection/add/" + asset.getAssetId());
        // Mode 1 rejects the basket, and the message is sent to the uploader as the reason.
        admin.post("requestPublish.do", "mode", "1", "message", "Too dark");
        assertEquals("2", status(asset));
        String mail = WebApp.mail("cpreject@example.com", "cp-reject.jpg");
        assertTrue(mail.contains("has rejected these files") && mail.contains("Too dark"), mail);
        assertTrue(admin.get("home.do").contains("contentProviderRedirect.do?id=cpreject&amp;action=rejected"));
    }

    @Test
    void aRedirectWithoutIdOrARequestWithoutProviderGivesTheErrorPage() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        // A redirect with no id and a request with no provider each give the error page.
        assertTrue(admin.get("contentProviderRedirect.do?action=ok").contains("id=\"error\""));
        assertTrue(admin.get("requestPublish.do?mode=1").contains("id=\"error\""));
    }

    @Test
    void theBongHomePageIsEditedTextThenPictureThenSaved() throws Exception {
        Asset picture = inserted(provider("cphome"), "cp-home.jpg").get(0);
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertTrue(admin.get("bongHome.do").contains("href=\"getHomePageData.do\""));
        assertTrue(admin.get("getHomePageData.do").contains("name=\"infotext\""));
        String image = admin.post("setHomePageData.do", "header", "Spring", "infotext", "New pictures");
        // After the text step, the picture step offers image=-1 among its choices.
        assertTrue(image.contains("setHomePageData.do?image=-1"), image);
        String edit = admin.get("setHomePageData.do?image=" + picture.getAssetId());
        assertTrue(edit.contains("value=\"Spring\"") && edit.contains("New pictures</textarea>"), edit);
        admin.post("saveHomePage.do", "header", "Spring news", "infotext", "New pictures");

        // A COMMON reader sees the saved header and picture but no edit link.
        WebApp.user("reader", "pw", "COMMON", System.currentTimeMillis(), 0);
        String home = WebApp.loggedIn("reader", "pw").get("bongHome.do");
        assertTrue(home.contains("<h1 id=\"header\">Spring news</h1>") && home.contains("New pictures")
                && home.contains("DocumentInspectorControl/" + picture.getAssetId() + "/"), home);
        assertFalse(home.contains("getHomePageData.do"));
    }

    @Test
    void publishingIntoTwoFoldersMailsTheUploaderOnce() throws Exception {
        Asset asset = inserted(provider("cptwice"), "cp-twice.jpg").get(0);
        Browser admin = WebApp.loggedIn("admin", "admin");
        admin.post("selection/add/" + asset.getAssetId());
        admin.post("publishFiles.do", "destinationPath", "1." + WebApp.folder("Twice1").getId() + ",1." + WebApp.folder("Twice2").getId());
        // Waits for the first mail, then sleeps 500 ms so that any second mail would arrive before
        // the count.
        WebApp.mail("cptwice@example.com", "cp-twice.jpg");
        Thread.sleep(500);
        assertEquals(1, WebApp.mails("cptwice@example.com").size());
    }

    @Test
    void aQuickImageThatIsNotThereIsNotFound() {
        // A browser with no login asks for asset 0, which has no quick image.
        assertEquals(404, new Browser().download("RequestPublishImage/publish/0.jpg").statusCode());
    }
}
