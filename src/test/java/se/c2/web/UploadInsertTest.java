/*
 * Tests the upload workflow from sending a file to what becomes of it. Files are posted to the
 * upload servlet, which keeps each one in a subfolder named after the login under the upload
 * directory. Insert, index, delete and hand-on requests then move the files on. Each test makes
 * its own user with user() and mostly its own folder. Before reading a stored asset it waits
 * through WebApp.inserted for the background thumbnail. uploaded() gives a file's place in the
 * upload directory, so tests can check whether it is still there after each step.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.util.resources.RM;
import se.c2.web.WebApp.Browser;

/** Sending files, inserting them into a folder (with replacement and indexing), deleting and handing them on. */
class UploadInsertTest {

    /**
     * A minimal one-page PDF in ASCII, enough for the insert to file it under the PDF family, as
     * checked below.
     */
    private static final byte[] PDF = ("%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n")
            .getBytes(StandardCharsets.US_ASCII);

    /**
     * Recreates the user with password pw and the given role, sets its email to the login at
     * example.com (the address the mail checks read), and returns a browser logged in as that
     * user.
     */
    private static Browser user(String login, String role) {
        WebApp.user(login, "pw", role, System.currentTimeMillis(), 0);
        WebApp.sql("UPDATE Users SET email=? WHERE login=?", login + "@example.com", login);
        RM.register("airport");
        return WebApp.loggedIn(login, "pw");
    }

    private static File uploaded(String login, String name) {
        // The upload directory comes from the Settings resources, and each login has its own
        // subfolder in it.
        return new File(RM.getString("Settings", "UploadDirectory"), login + "/" + name);
    }

    @Test
    void sentFilesAreInsertedIntoTheFolderWithTheirThumbnails() throws Exception {
        Browser uploader = user("uploader", "ADMIN");
        XMTreeNode pictures = WebApp.folder("Pictures");
        // The servlet answers with the name under which it stored the file.
        assertEquals("sun.jpg", uploader.upload("uploadServlet", "sun.jpg", WebApp.jpeg(Color.RED, 400, 300)));
        // A fileName parameter in the query wins over the file name in the multipart part, so the
        // file is listed as sea.jpg.
        uploader.upload("uploadServlet?fileName=sea.jpg", "ignored.jpg", WebApp.jpeg(Color.BLUE, 300, 500));
        uploader.upload("uploadServlet", "doc.pdf", PDF);
        String page = uploader.get("uploadHome.do");
        assertTrue(page.contains("value=\"uploader/sea.jpg\"") && page.contains("checkAvail();"), page);

        uploader.get("basicSearch.do?path=1");
        // myPath is the root id 1, a dot and the target folder's id. Each file_N names an upload
        // as login/name, and totalFiles gives their count.
        String inserting = uploader.post("processInsert.do", "ActionName", "okInsert", "myPath", "1." + pictures.getId(),
                "totalFiles", "3", "file_0", "uploader/sun.jpg", "file_1", "uploader/sea.jpg", "file_2", "uploader/doc.pdf");
        // The result lists the inserted names and, since no name is already in use, offers no
        // replacement.
        assertTrue(inserting.contains("<li>doc.pdf</li>") && !inserting.contains("id=\"replace\""), inserting);
        for (String name : List.of("sun.jpg", "sea.jpg", "doc.pdf")) {
            Asset asset = WebApp.inserted(name);
            // For each file, custom field 93 must hold the uploader's login and 92 must be set.
            // The asset must sit in the target folder and have files for formats 5 and 9, and its
            // upload copy must be gone.
            assertEquals("uploader", asset.getCustomFieldValue(93));
            assertNotNull(asset.getCustomFieldValue(92));
            assertEquals(String.valueOf(pictures.getId()), WebApp.value("SELECT nodeId FROM AssetNode WHERE dataId=?", asset.getAssetIdStr()).toString());
            assertTrue(new File(asset.getRealPath("5")).isFile() && new File(asset.getRealPath("9")).isFile());
            assertFalse(uploaded("uploader", name).exists());
        }
        assertEquals("PDF", WebApp.inserted("doc.pdf").getFamily().getName());
        BufferedImage thumbnail = ImageIO.read(new File(WebApp.inserted("sea.jpg").getRealPath("9")));
        // The sea picture is 300 wide and 500 high, and its thumbnail is expected to be 200 high.
        assertEquals(200, thumbnail.getHeight());
        assertTrue(uploader.get("threadPoolStatus").contains("of 5"));
    }

    @Test
    void aFileOfAStandingNameIsOfferedForReplacementAndReplacesTheStoredFile() throws Exception {
        Browser uploader = user("replacer", "ADMIN");
        String myPath = "1." + WebApp.folder("Replaced").getId();
        uploader.get("basicSearch.do?path=1");
        // The first insert of the logo gives the asset that the second upload of the same name
        // should replace.
        uploader.upload("uploadServlet", "logo.jpg", WebApp.jpeg(Color.RED, 40, 40));
        uploader.post("processInsert.do", "ActionName", "okInsert", "myPath", myPath, "totalFiles", "1", "file_0", "replacer/logo.jpg");
        Asset first = WebApp.inserted("logo.jpg");

        byte[] second = WebApp.jpeg(Color.GREEN, 80, 60);
        uploader.upload("uploadServlet", "logo.jpg", second);
        // The repeated name is offered for replacement: an assetReplace_0 field carries the first
        // asset's id. Meanwhile the upload stays where it is until the choice is posted.
        String offered = uploader.post("processInsert.do", "ActionName", "okInsert", "myPath", myPath, "totalFiles", "1",
                "file_0", "replacer/logo.jpg");
        assertTrue(offered.contains("name=\"assetReplace_0\" value=\"" + first.getAssetId() + "\""), offered);
        assertTrue(uploaded("replacer", "logo.jpg").exists());

        // Posting skipReplace true with assetReplace_0 set to the first asset writes the new bytes
        // into that asset's format 5 file. The newest name entry must then still belong to the
        // first asset, and the upload must be removed.
        assertFalse(uploader.post("processInsert.do", "ActionName", "okInsert", "skipReplace", "true", "myPath", myPath,
                "file", "0", "file_0", "replacer/logo.jpg", "assetReplace_0", first.getAssetIdStr()).contains("id=\"replace\""));
        assertArrayEquals(second, Files.readAllBytes(Paths.get(first.getRealPath("5"))));
        assertEquals(first.getAssetId(), ((Number) WebApp.value("SELECT collectionId FROM AssetFreeCFValue"
                + " WHERE customFieldId=98 AND [value]=? ORDER BY collectionId DESC", "logo.jpg")).intValue());
        assertFalse(uploaded("replacer", "logo.jpg").exists());
    }

    @Test
    void insertAndIndexStoresTheFormValuesAndMailsTheUserAndTheAdministrator() throws Exception {
        Browser uploader = user("indexer", "ADMIN");
        String myPath = "1." + WebApp.folder("Indexed").getId();
        uploader.upload("uploadServlet", "indexed.jpg", WebApp.jpeg(Color.YELLOW, 50, 50));
        // insert.do returns the indexing form with its Domain and Free fields, and the chosen
        // values are then posted to processFileInsert.do.
        String form = uploader.post("insert.do", "myPath", myPath, "totalFiles", "1", "file_0", "indexer/indexed.jpg");
        assertTrue(form.contains("name=\"Domain_101\"") && form.contains("name=\"Free_140\""), form);
        String done = uploader.post("processFileInsert.do", "ActionName", "okIndexInsert", "myPath", myPath,
                "Domain_101", "logo", "Free_140", "7310000000001");
        assertTrue(done.contains("id=\"inserted\""), done);
        Asset asset = WebApp.inserted("indexed.jpg");
        assertEquals("logo", asset.getCustomFieldValue(101));
        assertEquals("7310000000001", asset.getCustomFieldValue(140));
        // Both the uploader and the admin address get a mail: the uploader's lists the file after
        // a dash, and the admin's names the uploader.
        assertTrue(String.join("", WebApp.mails("indexer@example.com")).contains("- indexed.jpg"));
        assertTrue(String.join("", WebApp.mails("admin@localhost")).contains("indexer"));
    }

    @Test
    void uploadedFilesAreDeletedWhenChosenOrEmpty() throws Exception {
        Browser uploader = user("deleter", "ADMIN");
        uploader.upload("uploadServlet", "gone.jpg", WebApp.jpeg(Color.RED, 10, 10));
        // An upload of zero bytes is listed on the upload page in a corrupts field rather than as
        // a normal file.
        uploader.upload("uploadServlet", "empty.jpg", new byte[0]);
        uploader.upload("uploadServlet", "kept.jpg", WebApp.jpeg(Color.RED, 10, 10));
        // Deleting by file_0 removes only the named upload; the kept file shows that the others
        // stay.
        uploader.post("deleteInsert.do", "ActionName", "DeleteUploadAssets", "totalFiles", "1", "file_0", "deleter/gone.jpg");
        assertFalse(uploaded("deleter", "gone.jpg").exists());
        String page = uploader.get("uploadHome.do");
        assertTrue(page.contains("name=\"corrupts\" value=\"deleter/empty.jpg\""), page);
        uploader.post("deleteInsert.do", "ActionName", "DeleteCorruptAssets", "corrupts", "deleter/empty.jpg");
        assertFalse(uploaded("deleter", "empty.jpg").exists());
        assertTrue(uploaded("deleter", "kept.jpg").exists());

        // A second user's upload must survive this user's delete requests. These name it by its
        // plain path and by a path that climbs out of the user's own folder with ..
        user("bystander", "ADMIN").upload("uploadServlet", "theirs.jpg", WebApp.jpeg(Color.RED, 10, 10));
        uploader.post("deleteInsert.do", "ActionName", "DeleteUploadAssets", "totalFiles", "1", "file_0", "bystander/theirs.jpg");
        uploader.post("deleteInsert.do", "ActionName", "DeleteCorruptAssets", "corrupts", "deleter/../bystander/theirs.jpg");
        assertTrue(uploaded("bystander", "theirs.jpg").exists(), "another user's upload");
    }

    @Test
    void withoutTheUploadRightFilesAreHandedToAnotherUser() throws Exception {
        // Both users get the COMMON role, and the refused insert and the refused form show that
        // this role may not insert.
        user("receiver", "COMMON");
        Browser sender = user("sender", "COMMON");
        sender.upload("uploadServlet", "handed.jpg", WebApp.jpeg(Color.RED, 10, 10));
        String refused = sender.post("processInsert.do", "ActionName", "okInsert", "myPath", "1", "totalFiles", "1",
                "file_0", "sender/handed.jpg");
        assertTrue(refused.contains("id=\"noAccess\""), refused);
        assertTrue(sender.post("insert.do", "totalFiles", "1").contains("id=\"noAccess\""));

        // Handing on names the receiver and a message, and the file moves from the sender's upload
        // folder to the receiver's.
        String handed = sender.post("processCantInsert.do", "totalFiles", "1", "file_0", "sender/handed.jpg",
                "user", "receiver", "message", "Please insert this");
        assertTrue(handed.contains("id=\"handedOn\""), handed);
        // Polls the sender's inbox up to 100 times, 100 ms apart (about ten seconds); the file and
        // mail checks follow once a mail has come or the time runs out.
        for (int i = 0; i < 100 && WebApp.mails("sender@example.com").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(uploaded("receiver", "handed.jpg").exists() && !uploaded("sender", "handed.jpg").exists());
        String mail = String.join("", WebApp.mails("receiver@example.com"));
        assertTrue(mail.contains("handed.jpg") && mail.contains("Please insert this"), mail);
        assertTrue(String.join("", WebApp.mails("sender@example.com")).contains("receiver"));
    }
}
