/*
 * Places orders and downloads files through Browser sessions, then compares the bytes served and
 * the rows written with what was stored. picture stores a JPEG asset straight through the asset
 * manager and places it under node 1. original reads that stored file back, so any download can be
 * checked byte for byte. link pulls the first href that starts with a given prefix;
 * PublicationJobsTest uses it too. Order zips are made after the order is placed, so tests poll
 * the Orders status until ZipReady, and they poll the download statistics in the same way.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.family.Family;
import se.c2.business.entity.asset.filereference.FileReference;
import se.c2.business.util.BusinessConstants;
import se.c2.util.resources.RM;
import se.c2.web.WebApp.Browser;

/**
 * Orders and downloads: place an order, log in at the order login and see it, download its zip and one
 * original; one file streamed; the direct download of one asset, which the role must reach; the direct download of
 * the basket as a zip (web, and bong with a folder per format and the mailed list of names), restricted files left out.
 */
class OrderJobsTest {

    /** A JPEG asset of the size in the root folder, stored as an insert stores it (file repository 5, fields). */
    static int picture(String name, int width, int height) throws IOException {
        WebApp.base();
        RM.register("airport");
        // The asset goes into the first family named PICTURE. Width and height are stored as text
        // fields, for example "1600" and "1200".
        Asset asset = AirportContext.context().getAssetManager().createAsset("Asset", Family.getFamily("PICTURE").get(0));
        asset.setCustomFieldValue(BusinessConstants.FILE_NAME, name);
        asset.setCustomFieldValue(BusinessConstants.WIDTH, String.valueOf(width));
        asset.setCustomFieldValue(BusinessConstants.HEIGHT, String.valueOf(height));
        // The file reference key "5", its path id and the getRealPath argument all use the same
        // value. Downloads ask for it as format=5 or media=5.
        FileReference original = new FileReference(asset.getAssetId(), "5");
        original.setPathId(5);
        original.setFileExtension(".jpg");
        AirportContext.context().getAssetManager().saveFileReference(original);
        // Writes a black image of exactly width by height pixels at the asset's real path, so the
        // served file exists and has the stated size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", new File(asset.getRealPath("5")));
        // This row under node 1 lets roles reach the asset.
        // directDownloadOfOneAssetNeedsTheRoleToReachIt deletes it and then gets the error page.
        WebApp.sql("INSERT INTO AssetNode (dataId, nodeId) VALUES (?, 1)", asset.getAssetId());
        return asset.getAssetId();
    }

    static byte[] original(int assetId) throws IOException {
        // The bytes of the stored file, used as the expected value for every download of that
        // asset.
        return Files.readAllBytes(new File(AirportContext.context().getAssetManager().getAsset(assetId).getRealPath("5")).toPath());
    }

    static String link(String page, String start) {
        // The prefix is spliced into the regex, so callers may pass a pattern such as
        // "OriginalAssetControl/[^/]+/…". On a page holding href="DownloadOrderControl/x.zip", the
        // prefix "DownloadOrderControl/" returns "DownloadOrderControl/x.zip". If nothing matches,
        // the test fails with the page as its message.
        Matcher link = Pattern.compile("href=\"(" + start + "[^\"]*)\"").matcher(page);
        assertTrue(link.find(), page);
        return link.group(1);
    }

    @Test
    void orderIsPlacedPackedListedAndDownloaded() throws Exception {
        int sea = picture("ordered-sea.jpg", 300, 200);
        int hill = picture("ordered-hill.jpg", 1600, 1200);
        int secret = picture("ordered-secret.jpg", 10, 10);
        // Marking the third asset restricted makes the order form list it under restrictedFiles
        // and give it no assetId2 field.
        AirportContext.context().getAssetManager().getAsset(secret).setCustomFieldValue(BusinessConstants.RESTRICTION_STATE, "1");
        WebApp.user("olle", "pw", "ADMIN", System.currentTimeMillis(), 0);
        WebApp.sql("UPDATE Users SET email=? WHERE login='olle'", "olle@example.com");
        Browser olle = WebApp.loggedIn("olle", "pw");
        WebApp.basket(olle, sea, hill, secret);

        String form = olle.get("newOrder.do");
        assertTrue(form.contains("ordered-sea.jpg") && form.contains("ordered-hill.jpg")
                && form.contains("<option value=\"14\">"), form);
        assertTrue(form.contains("restrictedFiles\">") && form.contains("ordered-secret.jpg")
                && !form.contains("name=\"assetId2\""), "restricted asset left out: " + form);
        // assetIdN and fileFormatN pair up by index: sea is ordered in format 5, hill in format
        // 14.
        String placed = olle.post("processOrder.do", "ActionName", "NewOrderOk", "orderName", "Summer",
                "assetId0", String.valueOf(sea), "fileFormat0", "5", "assetId1", String.valueOf(hill), "fileFormat1", "14");
        assertTrue(placed.contains("id=\"orderPlaced\""), placed);
        assertTrue(String.join("", WebApp.mails("olle@example.com")).contains("ordered-hill.jpg"));
        // The newest download row for olle carries format 14, the format of the last file placed.
        assertEquals("14", WebApp.value("SELECT format FROM downloadInformation WHERE login=? ORDER BY id DESC", "olle"));
        String orderId = String.valueOf(WebApp.value("SELECT orderId FROM Orders WHERE login=? ORDER BY orderId DESC", "olle"));
        // Polls up to 100 times, 100 ms apart, about ten seconds in all. It does not fail by
        // itself on timeout; the download checks below would.
        for (int i = 0; i < 100 && !"ZipReady".equals(WebApp.value("SELECT status FROM Orders WHERE orderId=?", orderId)); i++) {
            Thread.sleep(100);
        }

        // A Browser without a session logs in at the order login and sees the order by its name.
        Browser orders = new Browser();
        String list = orders.post("downloadOrderLogin.do", "login", "olle", "password", "pw");
        assertTrue(list.contains("orderView.do?orderId=" + orderId) && list.contains("Summer"), list);
        String view = orders.get("orderView.do?orderId=" + orderId);
        byte[] zipBytes = orders.bytes(link(view, "DownloadOrderControl/"));
        Object folder = WebApp.value("SELECT folder FROM Orders WHERE orderId=?", orderId);
        // The same zip is served, without a login, as orderDownload/<folder>/PC/<folder>.zip.
        assertArrayEquals(zipBytes, new Browser().bytes("orderDownload/" + folder + "/PC/" + folder + ".zip"));
        Map<String, byte[]> zip = WebApp.unzip(zipBytes);
        assertArrayEquals(original(sea), zip.get("ordered-sea.jpg"));
        BufferedImage smaller = ImageIO.read(new ByteArrayInputStream(zip.get("ordered-hill.jpg")));
        // Hill, stored as 1600×1200, comes out 800 wide in format 14, while sea in format 5
        // matches its original byte for byte.
        assertEquals(800, smaller.getWidth());
        // The single-original link has the form OriginalAssetControl/<any
        // segment>/<orderId>/<assetId> and returns a zip holding the full original.
        Map<String, byte[]> one = WebApp.unzip(orders.bytes(link(view, "OriginalAssetControl/[^/]+/" + orderId + "/" + hill)));
        assertArrayEquals(original(hill), one.get("ordered-hill.jpg"));
    }

    @Test
    void oneFileIsStreamedAndRecorded() throws IOException, InterruptedException {
        int sea = picture("stream.jpg", 40, 30);
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertArrayEquals(original(sea), admin.bytes("streamDownload.do?assetId=" + sea + "&format=5"));
        Object format = null;
        // Up to 50 tries, 100 ms apart.
        for (int tries = 0; format == null && tries < 50; tries++) {
            Thread.sleep(100); // the download is recorded after the file is sent
            format = WebApp.value("SELECT format FROM downloadInformation WHERE assetId=?", String.valueOf(sea));
        }
        assertEquals("5", format);
    }

    @Test
    void aStreamedFileKeepsTheSpacesOfItsName() throws IOException {
        int sea = picture("summer sea.jpg", 40, 30);
        // The space in the file name must reach the Content-Disposition header encoded as %20.
        String name = WebApp.loggedIn("admin", "admin").download("streamDownload.do?assetId=" + sea + "&format=5")
                .headers().firstValue("Content-Disposition").orElse("");
        assertTrue(name.contains("summer%20sea.jpg"), name);
    }

    @Test
    void theOrderListWithoutASessionShowsTheOrderLogin() {
        String page = new Browser().get("downloadOrderLogin.do?ActionName=advancedOrder");
        assertTrue(page.contains("action=\"downloadOrderLogin.do\""), page);
    }

    @Test
    void aMissingOrderFileIsNotFound() {
        assertEquals(404, new Browser().download("orderDownload/none/PC/none.zip").statusCode());
    }

    @Test
    void directDownloadOfOneAssetNeedsTheRoleToReachIt() throws IOException {
        int sea = picture("direct.jpg", 40, 30);
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertArrayEquals(original(sea), admin.bytes("realDirectDownload.do?id=" + sea + "&media=5"));
        // Removing the asset's node row leaves the admin role unable to reach it, so the same
        // request now shows the error page.
        WebApp.sql("DELETE FROM AssetNode WHERE dataId=?", sea);
        assertTrue(admin.get("realDirectDownload.do?id=" + sea + "&media=5").contains("id=\"error\""));
    }

    @Test
    void basketIsDownloadedDirectlyAsAZip() throws Exception {
        WebApp.user("ulla", "pw", "ADMIN", System.currentTimeMillis(), 0);
        Browser ulla = WebApp.loggedIn("ulla", "pw");
        // The ids come back in the order of the names: ids[0] is direct-sea.jpg.
        int[] ids = WebApp.assets(ulla, "ulla", "direct-sea.jpg", "direct-sun.jpg");
        WebApp.basket(ulla, ids);
        String page = ulla.get("directDownload.do?ActionName=downloadSelection");
        String zipLink = link(page, "directDownloadAssetsControl");
        // The basket download page and its main variant offer the same zip link.
        assertEquals(zipLink, link(ulla.get("directDownloadMain.do?ActionName=downloadSelection"), "directDownloadAssetsControl"));
        Map<String, byte[]> zip = WebApp.unzip(ulla.bytes(zipLink));
        assertArrayEquals(original(ids[0]), zip.get("direct-sea.jpg"));
        assertArrayEquals(original(ids[1]), zip.get("direct-sun.jpg"));
        // Downloading the zip records a download under the user who fetched it.
        assertEquals("ulla", WebApp.value("SELECT login FROM downloadInformation WHERE assetId=?", String.valueOf(ids[1])));
    }

    @Test
    void threeFilesOfOneNameAreAllZipped() throws Exception {
        Browser admin = WebApp.loggedIn("admin", "admin");
        int[] ids = {picture("twin.jpg", 4, 3), picture("twin.jpg", 4, 3), picture("twin.jpg", 4, 3)};
        // The admin basket is shared with other tests, so it is cleared first to leave only the
        // three twins.
        admin.post("selection/clear");
        WebApp.basket(admin, ids);
        String zipLink = link(admin.get("directDownload.do?ActionName=downloadSelection"), "directDownloadAssetsControl");
        // All three assets share one file name, yet the zip must hold three entries.
        assertEquals(3, WebApp.unzip(admin.bytes(zipLink)).size());
    }

    @Test
    void bongDownloadZipsAFolderPerFormatLeavesOutRestrictedFilesAndMailsTheNames() throws Exception {
        WebApp.user("ugo", "pw", "ADMIN", System.currentTimeMillis(), 0);
        Browser ugo = WebApp.loggedIn("ugo", "pw");
        int[] ids = WebApp.assets(ugo, "ugo", "bong-sea.jpg", "bong-secret.jpg");
        // The owner marks the second asset restricted before another user, bo, puts both assets in
        // bo's basket.
        ugo.post("processRestrictions.do", "assetId", String.valueOf(ids[1]), "Free_301", "1");
        WebApp.user("bo", "pw", "ADMIN", System.currentTimeMillis(), 0);
        Browser bo = WebApp.loggedIn("bo", "pw");
        WebApp.basket(bo, ids);

        String page = bo.get("bongDirectDownload.do?ActionName=downloadSelection");
        // The page lists the restricted file apart and offers a format9 choice next to format 5.
        assertTrue(page.contains("restrictedFiles\">") && page.contains("bong-secret.jpg") && page.contains("name=\"format9\""), page);
        Map<String, byte[]> zip = WebApp.unzip(bo.bytes("processDirectDownload.do?format5=1&format9=1"));
        // Each chosen format becomes a folder. Only the unrestricted file is included, and the
        // keys are expected in this exact order.
        assertEquals(List.of("Original/bong-sea.jpg", "Thumbnail/bong-sea.jpg"), List.copyOf(zip.keySet()));
        assertArrayEquals(original(ids[0]), zip.get("Original/bong-sea.jpg"));

        // The mailed list names only the files that were zipped, together with the magazine
        // entered in the form.
        assertTrue(bo.post("processDownloadForm.do", "multidownload", "yes", "name", "Bo", "magazine", "Weekly",
                "email", "bo@example.com").contains("id=\"downloadMailed\""));
        String mail = String.join("", WebApp.mails("advert@brand.example"));
        assertTrue(mail.contains("bong-sea.jpg") && !mail.contains("bong-secret.jpg") && mail.contains("Weekly"), mail);
    }

    @Test
    void bongDownloadLeavesOutTheFormatsTheAssetsLackAndTheirStatistics() throws Exception {
        // Assets made by picture have only the format 5 file. Asking for formats 5 and 9 therefore
        // yields just the Original folder and records no format 9 download.
        int[] ids = {picture("bong-one.jpg", 40, 30), picture("bong-two.jpg", 40, 30)};
        WebApp.user("bea", "pw", "ADMIN", System.currentTimeMillis(), 0);
        Browser bea = WebApp.loggedIn("bea", "pw");
        // With PhotoId, the bong page shows that single asset.
        assertTrue(bea.get("bongDirectDownload.do?PhotoId=" + ids[0]).contains("bong-one.jpg"));
        WebApp.basket(bea, ids);
        bea.get("bongDirectDownload.do?ActionName=downloadSelection");
        Map<String, byte[]> zip = WebApp.unzip(bea.bytes("processDirectDownload.do?format5=1&format9=1"));
        assertEquals(Set.of("Original/bong-one.jpg", "Original/bong-two.jpg"), zip.keySet());
        assertNull(WebApp.value("SELECT format FROM downloadInformation WHERE format='9' AND assetId=?", String.valueOf(ids[0])));
    }

    @Test
    void wrongOrderLoginPasswordShowsTheMessage() {
        String page = new Browser().post("downloadOrderLogin.do", "login", "admin", "password", "wrong");
        assertTrue(page.contains("Wrong login or password.") && page.contains("action=\"downloadOrderLogin.do\""), page);
    }

    @Test
    void theBasketsDownloadPageRecordsNoDownload() throws IOException {
        WebApp.user("una", "pw", "ADMIN", System.currentTimeMillis(), 0);
        Browser una = WebApp.loggedIn("una", "pw");
        WebApp.basket(una, picture("page-sea.jpg", 40, 30));
        // Only opening the page must leave no download row.
        una.get("directDownload.do?ActionName=downloadSelection");
        assertNull(WebApp.value("SELECT assetId FROM downloadInformation WHERE login=?", "una"));
    }

    @Test
    void directDownloadOfAFileThatIsGoneShowsTheErrorPage() throws IOException {
        int gone = picture("gone.jpg", 40, 30);
        // Deleting the stored file makes the direct download fall back to the error page.
        new File(AirportContext.context().getAssetManager().getAsset(gone).getRealPath("5")).delete();
        assertTrue(WebApp.loggedIn("admin", "admin").get("realDirectDownload.do?id=" + gone + "&media=5").contains("id=\"error\""));
    }
}
