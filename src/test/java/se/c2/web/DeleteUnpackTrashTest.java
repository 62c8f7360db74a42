/*
 * Tests three administrator jobs through the web app: deleting the basket's assets, unpacking
 * archives into folders and emptying the trash. Each test builds its own folders and assets with
 * AssetFolderJobsTest's helpers, runs the job as its page sequence of listing, choosing and
 * confirming, and then checks database rows, stored files, mails and the folder tree. Deletion
 * goes through a basket that is also saved by name, so both must be empty afterwards.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.web.WebApp.Browser;

/** Deleting the basket's assets (their downloaders mailed), unpacking archives into folders, emptying the trash. */
class DeleteUnpackTrashTest {

    @Test
    void deletedAssetsAreGoneWithTheirFilesAndTheirDownloadersMailedWhy() throws Exception {
        // fetcher is the downloader who must be mailed, so it gets an address.
        WebApp.user("fetcher", "pw", "COMMON", System.currentTimeMillis(), 0);
        WebApp.sql("UPDATE Users SET email=? WHERE login=?", "fetcher@example.com", "fetcher");
        Browser admin = WebApp.loggedIn("admin", "admin");
        String folder = AssetFolderJobsTest.folder(admin, "1", "Deleted");
        Asset asset = AssetFolderJobsTest.insert(admin, folder, "doomed.txt", "doomed".getBytes(StandardCharsets.UTF_8));
        // The stored file is located before deletion, because the asset cannot be looked up
        // afterwards.
        File stored = new File(asset.getRealPath("5"));
        // A download row for format 5 makes fetcher a downloader of this asset; [date] is
        // bracket-quoted as a column name.
        WebApp.sql("INSERT INTO downloadInformation (assetId, format, message, login, userSessionId, email, [date])"
                + " VALUES (?, '5', '', 'fetcher', '1', '', ?)", asset.getAssetId(), System.currentTimeMillis());
        admin.post("selection/add/" + asset.getAssetId());
        // Saving the basket by name and loading it again means deletion must also empty this saved
        // selection, which the last assertion checks.
        admin.post("addSelection.do", "actionName", "save", "nameValue", "Doomed picks", "createValue", "", "expireDate",
                "2099-12-31", "dateFormat", "yyyy-MM-dd");
        String key = WebApp.value("SELECT selectionKey FROM UserSelections WHERE name=?", "Doomed picks").toString();
        admin.get("loadSelection.do?key=" + key);

        // Each asset's checkbox is named delete_<id>, and the value 1 ticks it.
        String chosen = "delete_" + asset.getAssetId();
        assertTrue(admin.get("deleteAssets.do").contains("name=\"" + chosen + "\""));
        String downloaders = admin.post("deleteAssetsNotification.do", chosen, "1");
        assertTrue(downloaders.contains("<h3>doomed.txt</h3>") && downloaders.contains("fetcher fetcher@example.com"), downloaders);
        // deleteReason0 is the reason for the first asset listed, and it appears in the mail.
        String deleted = admin.post("deleteAssetsConfirmation.do", chosen, "1", "deleteReason0", "Expired licence");
        assertTrue(deleted.contains("<li>doomed.txt</li>"), deleted);

        List<String> mails = WebApp.mails("fetcher@example.com");
        assertTrue(mails.size() == 1 && mails.get(0).contains("doomed.txt") && mails.get(0).contains("Expired licence"), mails.toString());
        assertNull(AirportContext.context().getAssetManager().getAsset(asset.getAssetId()));
        assertFalse(stored.exists());
        // The id is passed as a string, so CAST turns it into an integer for the comparison.
        assertEquals("admin", WebApp.value("SELECT deletedBy FROM AssetDeleteHistory WHERE assetId=CAST(? AS INT)", asset.getAssetIdStr()));
        assertEquals("[]", admin.get("selection/"), "the basket");
        assertTrue(admin.get("removeSelection.do?key=" + key).contains("id=\"total\">0<"), "the basket saved by name");
    }

    /**
     * Reads an asset's stored file for format 5 as text.
     */
    private static String stored(Asset asset) throws IOException {
        return Files.readString(Paths.get(asset.getRealPath("5")));
    }

    @Test
    void archivesAreUnpackedIntoTheFolderWithOrWithoutTheirFolders() throws Exception {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String folder = AssetFolderJobsTest.folder(admin, "1", "Unpacked");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The archive holds two top-level files, a directory entry with no bytes and a nested
            // file; each file's content is "in " plus its path, so the content shows which entry
            // was stored.
            for (String name : new String[] {"one.txt", "two.txt", "inner/", "inner/three.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.endsWith("/") ? new byte[0] : ("in " + name).getBytes(StandardCharsets.UTF_8));
            }
        }
        Asset archive = AssetFolderJobsTest.insert(admin, folder, "bundle.zip", zip.toByteArray());
        admin.post("selection/add/" + archive.getAssetId());

        assertTrue(admin.get("unpackArchives.do").contains("name=\"archive_" + archive.getAssetId() + "\""));
        String files = admin.post("unpackPrepare.do", "archive_" + archive.getAssetId(), "1");
        // Entry names carry comma-separated indexes, one per level, so file_0,0,0 lies one level
        // below file_0,0.
        assertTrue(files.contains("name=\"file_0,1\"") && files.contains("name=\"file_0,0,0\""), files);
        admin.post("unpackInsert.do", "file_0,0", "1", "file_0,1", "1", "file_0,0,0", "1");
        // folders all keeps the archive's directories, so three.txt lands in a new inner node
        // under the folder; with none, at the tar step, deep/long.txt lands directly in the
        // folder.
        assertTrue(admin.post("unpack.do", "destinationFolderPath", folder, "folders", "all").contains("id=\"done\""));
        Object inner = WebApp.value("SELECT nodeId FROM NodeTable WHERE name='inner' AND fatherId=CAST(? AS INT)", AssetFolderJobsTest.last(folder));
        assertEquals(AssetFolderJobsTest.last(folder), AssetFolderJobsTest.folders(AssetFolderJobsTest.named("one.txt")));
        assertEquals(inner.toString(), AssetFolderJobsTest.folders(AssetFolderJobsTest.named("three.txt")));
        assertEquals("in inner/three.txt", stored(AssetFolderJobsTest.named("three.txt")));

        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(tar)) {
            // 3000 bytes is more than one 512-byte tar record, so the entry spans several records,
            // and its full length is checked after unpacking.
            byte[] content = new byte[3000];
            Arrays.fill(content, (byte) 'x');
            TarArchiveEntry entry = new TarArchiveEntry("deep/long.txt");
            // A tar entry needs its size set before its content is written.
            entry.setSize(content.length);
            out.putArchiveEntry(entry);
            out.write(content);
            out.closeArchiveEntry();
        }
        Asset tarred = AssetFolderJobsTest.insert(admin, folder, "bundle.tar", tar.toByteArray());
        // Clearing the basket leaves only the tar archive to unpack.
        admin.post("selection/clear");
        admin.post("selection/add/" + tarred.getAssetId());
        admin.post("unpackPrepare.do", "archive_" + tarred.getAssetId(), "1");
        admin.post("unpackInsert.do", "file_0,0", "1");
        admin.post("unpack.do", "destinationFolderPath", folder, "folders", "none");
        assertEquals(AssetFolderJobsTest.last(folder), AssetFolderJobsTest.folders(AssetFolderJobsTest.named("long.txt")));
        assertEquals(3000, stored(AssetFolderJobsTest.named("long.txt")).length());
    }

    @Test
    void unpackingIntoAFolderThatIsGoneShowsAnError() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String gone = AssetFolderJobsTest.folder(admin, "1", "UnpackGone");
        // The folder is removed before the unpack, so the destination path no longer exists.
        AssetFolderJobsTest.select(admin, gone);
        admin.post("folder/remove");
        assertTrue(admin.post("unpack.do", "destinationFolderPath", gone, "folders", "all").contains("id=\"error\""));
    }

    @Test
    void emptyingTheTrashDeletesItsAssetsAndFoldersAndKeepsAssetsLyingElsewhere() throws Exception {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String doomed = AssetFolderJobsTest.folder(admin, "1", "TrashDoomed");
        String old = AssetFolderJobsTest.folder(admin, "1", "TrashOld");
        String keep = AssetFolderJobsTest.folder(admin, "1", "TrashKeep");
        Asset lost = AssetFolderJobsTest.insert(admin, doomed, "lost.txt", "lost".getBytes(StandardCharsets.UTF_8));
        Asset gone = AssetFolderJobsTest.insert(admin, old, "gone.txt", "gone".getBytes(StandardCharsets.UTF_8));
        Asset shared = AssetFolderJobsTest.insert(admin, old, "elsewhere.txt", "kept".getBytes(StandardCharsets.UTF_8));
        // Copying elsewhere.txt into TrashKeep makes it lie in two folders before its first folder
        // goes to the trash.
        admin.post("selection/add/" + shared.getAssetId());
        admin.get("copyToFolders.do?destinationPath=" + keep);
        // The trash node is found by its type and written as a "1.<id>" path.
        String trash = "1." + WebApp.value("SELECT nodeId FROM NodeTable WHERE type=?", "AssetTrash");
        // TrashDoomed is removed and TrashOld is moved into the trash, and emptying must delete
        // the assets of both.
        AssetFolderJobsTest.select(admin, doomed);
        admin.post("folder/remove");
        AssetFolderJobsTest.select(admin, old);
        admin.post("folder/move/" + trash);

        // The GET shows the confirmation form, and the POST with doEmpty true empties the trash.
        assertTrue(admin.get("emptyTrash.do").contains("name=\"doEmpty\""));
        assertTrue(admin.post("emptyTrash.do", "doEmpty", "true").contains("id=\"emptied\""));
        assertNull(AirportContext.context().getAssetManager().getAsset(lost.getAssetId()));
        assertNull(AirportContext.context().getAssetManager().getAsset(gone.getAssetId()));
        // The shared asset survives, now only in TrashKeep.
        assertEquals(AssetFolderJobsTest.last(keep), AssetFolderJobsTest.folders(shared));
        String trashId = AssetFolderJobsTest.last(trash);
        // Neither a child node nor an asset is left under the trash.
        assertEquals(0, AssetFolderJobsTest.count("SELECT COUNT(*) AS total FROM NodeTable WHERE fatherId=CAST(? AS INT)", trashId));
        assertEquals(0, AssetFolderJobsTest.count("SELECT COUNT(*) AS total FROM AssetNode WHERE nodeId=CAST(? AS INT)", trashId));
        FolderTreeTest.assertNested();
    }
}
