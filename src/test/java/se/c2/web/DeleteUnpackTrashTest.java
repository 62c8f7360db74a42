package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.web.WebApp.Browser;

/** Deleting the basket's assets (their downloaders mailed), unpacking archives into folders, emptying the trash. */
class DeleteUnpackTrashTest {

    @Test
    void deletedAssetsAreGoneWithTheirFilesAndTheirDownloadersMailedWhy() throws Exception {
        WebApp.user("fetcher", "pw", "COMMON", System.currentTimeMillis(), 0);
        WebApp.sql("UPDATE Users SET email=? WHERE login=?", "fetcher@example.com", "fetcher");
        Browser admin = WebApp.loggedIn("admin", "admin");
        String folder = AssetFolderJobsTest.folder(admin, "1", "Deleted");
        Asset asset = AssetFolderJobsTest.insert(admin, folder, "doomed.txt", "doomed".getBytes(StandardCharsets.UTF_8));
        File stored = new File(asset.getRealPath("5"));
        WebApp.sql("INSERT INTO downloadInformation (assetId, format, message, login, userSessionId, email, [date])"
                + " VALUES (?, '5', '', 'fetcher', '1', '', ?)", asset.getAssetId(), System.currentTimeMillis());
        admin.post("selection/add/" + asset.getAssetId());

        String chosen = "delete_" + asset.getAssetId();
        assertTrue(admin.get("deleteAssets.do").contains("name=\"" + chosen + "\""));
        String downloaders = admin.post("deleteAssetsNotification.do", chosen, "1");
        assertTrue(downloaders.contains("<h3>doomed.txt</h3>") && downloaders.contains("fetcher fetcher@example.com"), downloaders);
        String deleted = admin.post("deleteAssetsConfirmation.do", chosen, "1", "deleteReason0", "Expired licence");
        assertTrue(deleted.contains("<li>doomed.txt</li>"), deleted);

        List<String> mails = WebApp.mails("fetcher@example.com");
        assertTrue(mails.size() == 1 && mails.get(0).contains("doomed.txt") && mails.get(0).contains("Expired licence"), mails.toString());
        assertNull(AirportContext.context().getAssetManager().getAsset(asset.getAssetId()));
        assertFalse(stored.exists());
        assertEquals("admin", WebApp.value("SELECT deletedBy FROM AssetDeleteHistory WHERE assetId=CAST(? AS INT)", asset.getAssetIdStr()));
    }
}
