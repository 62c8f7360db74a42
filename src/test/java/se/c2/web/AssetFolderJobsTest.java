/*
 * Checks folder jobs end to end through an admin browser, reading results back from the database.
 * Each test builds its folders and assets with the same requests a user makes, and makes a folder
 * current in the session before each folder job. It then asserts on the returned pages and on
 * NodeTable and AssetNode rows. Paths are dotted chains of node ids starting at the root folder 1,
 * so a folder's own id is the segment after the last dot, and the helpers pass these paths between
 * steps.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.util.resources.RM;
import se.c2.web.WebApp.Browser;

/** Assets in folders: the popup tree's jobs, assets to and from folders and the basket, a folder as zip. */
class AssetFolderJobsTest {

    /** Makes the folder current, as a click in the library tree does. */
    static void select(Browser browser, String path) {
        // The '#' between a bucket value's name and value is sent as %23, so the whole path
        // arrives as one parameter value; later requests in the same session act on this folder.
        browser.get("servlet/BucketControl?instance=theMenu&bucketSelect=ActionName%23doSearch&bucketSelect=path%23" + path);
    }

    /** Makes a folder in the parent through the folder servlet; returns its id path. */
    static String folder(Browser browser, String parentPath, String name) {
        // The folder servlet adds the new folder under whichever folder is current, so the parent
        // must be selected first.
        select(browser, parentPath);
        browser.post("folder/add/" + name + "/-");
        // The new id is read back as the highest nodeId with this name, so a name reused across
        // tests still finds the folder just made: with parent "1" and a new id 42 the result is
        // "1.42".
        return parentPath + "." + WebApp.value("SELECT nodeId FROM NodeTable WHERE name=? ORDER BY nodeId DESC", name);
    }

    /** Uploads the file and inserts it into the folder; returns its asset once its file is stored. */
    static Asset insert(Browser browser, String path, String name, byte[] content) throws InterruptedException {
        RM.register("airport");
        browser.upload("uploadServlet", name, content);
        // The insert job names the uploaded file as admin/<name>, and totalFiles tells it how many
        // file_N fields to read.
        browser.post("processInsert.do", "ActionName", "okInsert", "myPath", path, "totalFiles", "1", "file_0", "admin/" + name);
        // The insert may finish after the response, so this polls up to 200 times at 50 ms, about
        // ten seconds, until the asset exists and its format "5" file is on disk; otherwise the
        // test fails.
        for (int i = 0; i < 200; i++) {
            Asset asset = named(name);
            if (asset != null && asset.getRealPath("5") != null && new File(asset.getRealPath("5")).isFile()) {
                return asset;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(name + " not inserted");
    }

    /** The newest asset of this file name, or null. */
    static Asset named(String name) {
        // Custom field 98 is the field this lookup matches against the file name; the highest
        // assetId wins when several assets share a name, and no row gives null.
        Object id = WebApp.value("SELECT assetId FROM AssetCFCollection WHERE collectionId IN (SELECT collectionId"
                + " FROM AssetFreeCFValue WHERE customFieldId=98 AND [value]=?) ORDER BY assetId DESC", name);
        return id == null ? null : AirportContext.context().getAssetManager().getAsset(((Number) id).intValue());
    }

    /** The bucket of the popup tree, with its values as name#value. */
    static String popUp(Browser browser, String... values) {
        StringBuilder url = new StringBuilder("servlet/BucketControl?instance=popUpFolderTreeMenu");
        for (String value : values) {
            // Each name#value becomes its own bucketSelect parameter with '#' encoded, so
            // "ActionName#Move" is sent as bucketSelect=ActionName%23Move.
            url.append("&bucketSelect=").append(value.replace("#", "%23"));
        }
        return browser.get(url.toString());
    }

    /** The count of a "SELECT COUNT(*) AS total ..." query. */
    static long count(String query, String value) {
        // Wraps the count query so its single column is read as total; whatever numeric type the
        // driver returns is widened through Number.
        return ((Number) WebApp.value("SELECT total FROM (" + query + ") t", value)).longValue();
    }

    static String last(String path) {
        // For "1.42.57" this gives "57"; a path without a dot comes back whole.
        return path.substring(path.lastIndexOf('.') + 1);
    }

    @Test
    void aFolderIsDownloadedAsZipWithItsSubFoldersAndStoredFiles() throws Exception {
        Browser admin = WebApp.loggedIn("admin", "admin");
        // Pictures sits under the root with Summer inside it; the 3000-byte photo goes into
        // Pictures and the text note into Summer.
        String pictures = folder(admin, "1", "Pictures");
        String summer = folder(admin, pictures, "Summer");
        byte[] photo = new byte[3000];
        Arrays.fill(photo, (byte) 7);
        byte[] note = "sun and sea".getBytes(StandardCharsets.UTF_8);
        insert(admin, pictures, "zipped photo.jpg", photo);
        insert(admin, summer, "zipped note.txt", note);
        select(admin, pictures);

        assertTrue(admin.get("downloadFolderPrepare.do").contains("\\Archive\\Pictures"));
        // The size check must show about 3 KB for the 3000-byte photo plus the 11-byte note.
        assertTrue(admin.post("downloadFolderSizeCheck.do", "entireTree", "true", "downloadFiles", "true").contains("~3 KB"));
        Map<String, byte[]> entries = WebApp.unzip(admin.download("downloadFolderTree.do?entireTree=true&downloadFiles=true").body());
        // The zip keeps each file under its folder path, and the bytes must match what was
        // uploaded.
        assertEquals("[Pictures/zipped photo.jpg, Pictures/Summer/zipped note.txt]", entries.keySet().toString());
        assertArrayEquals(photo, entries.get("Pictures/zipped photo.jpg"));
        assertArrayEquals(note, entries.get("Pictures/Summer/zipped note.txt"));
        // Without downloadFiles, only the folder entries, with trailing slashes, are written.
        assertEquals("[Pictures/, Pictures/Summer/]", WebApp.unzip(admin.download("downloadFolderTree.do?entireTree=true").body()).keySet().toString());
    }

    @Test
    void thePopUpTreeCopiesAFolderStructureWithItsAssetsAndMovesAFolder() throws Exception {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String source = folder(admin, "1", "Copied");
        String sub = folder(admin, source, "CopiedSub");
        Asset asset = insert(admin, sub, "copied.txt", "copy me".getBytes(StandardCharsets.UTF_8));
        String target = folder(admin, "1", "CopyTarget");

        select(admin, source);
        // CopyFolder copies the current folder, here Copied with its sub folder, under the
        // destination, and the popup answers by closing its window.
        assertTrue(popUp(admin, "ActionName#CopyFolder", "destinationPath#" + target).contains("top.close();"));
        // The copies get new ids, so they are found by name: first under the target, then under
        // the copy.
        Object copy = WebApp.value("SELECT nodeId FROM NodeTable WHERE name='Copied' AND fatherId=CAST(? AS INT)", last(target));
        Object subCopy = WebApp.value("SELECT nodeId FROM NodeTable WHERE name='CopiedSub' AND fatherId=CAST(? AS INT)", copy.toString());
        // The asset now lies in both the original and the copied sub folder, and its newest node
        // link is the copy.
        assertEquals(2L, count("SELECT COUNT(*) AS total FROM AssetNode WHERE dataId=CAST(? AS INT)", asset.getAssetIdStr()));
        assertEquals(subCopy, WebApp.value("SELECT nodeId FROM AssetNode WHERE dataId=CAST(? AS INT) ORDER BY nodeId DESC", asset.getAssetIdStr()));

        select(admin, sub);
        String moved = popUp(admin, "ActionName#Move", "destinationPath#" + target);
        // The move answers with script that adds the sub folder to the tree under its unchanged
        // id, and its father becomes the target.
        assertTrue(moved.contains("addNodes(" + last(sub) + ",'childId" + last(sub) + "','CopiedSub'"), moved);
        assertEquals(last(target), WebApp.value("SELECT fatherId FROM NodeTable WHERE nodeId=CAST(? AS INT)", last(sub)).toString());
        // The '<' checks that the shown current folder path ends at Copied.
        assertTrue(admin.get("downloadFolderPrepare.do").contains("\\Archive\\Copied<"));
        FolderTreeTest.assertNested();

        // Copy with an asset id links that asset into the destination and returns to its index
        // page.
        assertTrue(popUp(admin, "ActionName#Copy", "assetId#" + asset.getAssetId(), "destinationPath#" + source)
                .contains("index.do?PhotoId=" + asset.getAssetId()));
        // The asset lies in the source, the moved sub folder and the sub folder's copy; their ids
        // ascend in the order they were made, which matches the sorted list.
        assertEquals(ids(source, sub, subCopy.toString()), folders(asset));
        // GoToPath sends the opener frame to the target's search, and that folder becomes current.
        assertTrue(popUp(admin, "ActionName#GoToPath", "path#" + target, "referencePath#top.opener.top", "instanceName#theMenu")
                .contains("basicSearch.do?path=" + target));
        assertTrue(admin.get("downloadFolderPrepare.do").contains("\\Archive\\CopyTarget<"));
    }

    @Test
    void aFolderNameWithAQuoteStaysInsideThePopUpTreesScript() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String quoted = folder(admin, "1", "Tom's");
        String target = folder(admin, "1", "QuoteTarget");
        select(admin, quoted);
        String copied = popUp(admin, "ActionName#CopyFolder", "destinationPath#" + target);
        // The name must appear with its quote escaped for a single-quoted script string, never
        // raw.
        assertTrue(copied.contains("'Tom\\'s'") && !copied.contains("'Tom's'"), copied);
        String moved = popUp(admin, "ActionName#Move", "destinationPath#" + target);
        assertTrue(moved.contains("'Tom\\'s'") && !moved.contains("'Tom's'"), moved);
        // Script text put into referencePath must not be echoed into the page.
        String goTo = popUp(admin, "ActionName#GoToPath", "path#" + target, "referencePath#alert(1);top", "instanceName#theMenu");
        assertFalse(goTo.contains("alert(1)"), goTo);
        // The same holds for an instanceName that closes the string and appends a statement.
        String nodes = popUp(admin, "ActionName#GoToPath", "path#" + target + "." + last(quoted), "referencePath#top",
                "instanceName#theMenu');alert(2);//");
        assertFalse(nodes.contains("alert(2)"), nodes);
    }

    /** The ids of the folders the asset lies in, in order. */
    static String folders(Asset asset) {
        // LISTAGG joins the asset's folder ids with dots in ascending order, such as "12.15.20",
        // which is the form ids() builds; with no rows the value is null, and String.valueOf turns
        // it into "null".
        return String.valueOf(WebApp.value("SELECT ids FROM (SELECT LISTAGG(nodeId, '.') WITHIN GROUP (ORDER BY nodeId) AS ids"
                + " FROM AssetNode WHERE dataId=CAST(? AS INT)) t", asset.getAssetIdStr()));
    }

    static String ids(String... paths) {
        StringBuilder ids = new StringBuilder();
        for (String path : paths) {
            // Puts a dot before every id but the first; callers must pass paths in ascending id
            // order to match folders().
            ids.append(ids.length() == 0 ? "" : ".").append(last(path));
        }
        return ids.toString();
    }

    @Test
    void aFoldersAssetsGoInAndOutOfTheBasketAndTheBasketIsCopiedIntoOtherFolders() throws Exception {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String from = folder(admin, "1", "BasketFrom");
        String into = folder(admin, "1", "BasketInto");
        String listed = folder(admin, "1", "BasketListed");
        String chosen = folder(admin, "1", "BasketChosen");
        Asset a = insert(admin, from, "basket a.txt", "a".getBytes(StandardCharsets.UTF_8));
        Asset b = insert(admin, from, "basket b.txt", "b".getBytes(StandardCharsets.UTF_8));

        // The search makes the folder's assets the current result, which addFolderToBasket then
        // adds to the basket.
        admin.get("basicSearch.do?path=" + from);
        admin.get("addFolderToBasket.do");
        String basket = admin.get("selection/");
        // Exactly two ids, one per inserted asset, must be in the JSON list.
        assertTrue(basket.contains(a.getAssetIdStr()) && basket.contains(b.getAssetIdStr()) && basket.split(",").length == 2, basket);
        admin.get("removeFolderFromBasket.do");
        assertEquals("[]", admin.get("selection/"));
        // The basket is filled again for the folder jobs below.
        admin.get("addFolderToBasket.do");

        select(admin, into);
        // Links every basket asset into the selected folder.
        admin.get("addAssetsIntoFolder.do");
        String listing = admin.get("basicSearch.do?path=" + into);
        assertTrue(listing.contains("basket a.txt") && listing.contains("basket b.txt"), listing);
        // copyToFolders links the basket into the given folder and lists that folder by name;
        // CopyMultiFolder from the popup tree then does the same for the chosen one.
        assertTrue(admin.get("copyToFolders.do?destinationPath=" + listed).contains("<li>BasketListed</li>"));
        popUp(admin, "ActionName#CopyMultiFolder", "destinationPath#" + chosen);
        assertEquals(ids(from, into, listed, chosen), folders(a));
        assertEquals(ids(from, into, listed, chosen), folders(b));
        assertEquals("[]", admin.get("selection/"), "the copy empties the basket");
    }

    @Test
    void basketAssetsInOneFolderAreMovedAndThoseInSeveralAreNamed() throws Exception {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String first = folder(admin, "1", "MoveFirst");
        String second = folder(admin, "1", "MoveSecond");
        String third = folder(admin, "1", "MoveThird");
        Asset single = insert(admin, first, "single.txt", "1".getBytes(StandardCharsets.UTF_8));
        Asset shared = insert(admin, first, "shared.txt", "2".getBytes(StandardCharsets.UTF_8));
        // shared is copied into the second folder while it is alone in the basket, then single
        // joins, so single lies in one folder and shared in two.
        admin.post("selection/add/" + shared.getAssetId());
        admin.get("copyToFolders.do?destinationPath=" + second);
        admin.post("selection/add/" + single.getAssetId());

        // The confirmation moves only the basket asset that lies in a single folder and names the
        // other one.
        String page = admin.get("moveAssetToFolderConfirmation.do?destinationPath=" + third);
        assertTrue(page.contains("<ul id=\"moved\"><li>single.txt</li></ul>") && page.contains("<li>shared.txt</li>"), page);
        assertEquals(ids(third), folders(single));
        assertEquals(ids(first, second), folders(shared));

        admin.get("basicSearch.do?path=" + first);
        // With the first folder's results current, MoveFilesTo points the popup to a confirmation
        // page, and loading that page performs the move.
        assertTrue(popUp(admin, "ActionName#MoveFilesTo", "destinationPath#" + second).contains("moveFilesConfirmation.do"));
        String popUpMoved = admin.get("moveFilesConfirmation.do");
        assertTrue(popUpMoved.contains("<ul id=\"moved\"><li>single.txt</li></ul>")
                && popUpMoved.contains("folder \\Archive\\MoveSecond</p>"), popUpMoved);
        assertEquals(ids(second), folders(single));

        // The popup multi-move moves both assets into the third folder, taking shared out of both
        // of its folders.
        assertTrue(admin.get("popUpBucketBuilderMultiMove.do?destinationPath=" + third).contains("folder \\Archive\\MoveThird</p>"));
        assertEquals(ids(third), folders(single));
        assertEquals(ids(third), folders(shared));
    }

    @Test
    void anAssetTakenOutOfItsOnlyFolderIsDeletedAndOneOfSeveralFoldersIsLeft() throws Exception {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String folder = folder(admin, "1", "RemoveFrom");
        String second = folder(admin, "1", "RemoveSecond");
        String third = folder(admin, "1", "RemoveThird");
        Asset only = insert(admin, folder, "only here.txt", "only".getBytes(StandardCharsets.UTF_8));
        Asset kept = insert(admin, folder, "kept.txt", "kept".getBytes(StandardCharsets.UTF_8));
        // kept is linked into two more folders, three in all, before only is added, so both end up
        // in the basket.
        admin.post("selection/add/" + kept.getAssetId());
        admin.get("copyToFolders.do?destinationPath=" + second);
        admin.get("copyToFolders.do?destinationPath=" + third);
        admin.post("selection/add/" + only.getAssetId());
        // The stored file's path is taken while the asset still exists, so its removal can be
        // checked afterwards.
        File onlyFile = new File(only.getRealPath("5"));

        select(admin, folder);
        String confirm = admin.get("confirmRemoveFromFolder.do");
        // The confirmation carries the basket ids as a comma list in a hidden field, which is
        // posted back unchanged.
        Matcher assetIds = Pattern.compile("name=\"assetIds\" value=\"([0-9,]+)\"").matcher(confirm);
        assertTrue(assetIds.find() && assetIds.group(1).split(",").length == 2, confirm);
        admin.post("removeFromFolder.do", "assetIds", assetIds.group(1));
        // An asset taken out of its only folder is deleted along with its file, while kept only
        // loses this folder.
        assertNull(AirportContext.context().getAssetManager().getAsset(only.getAssetId()));
        assertFalse(onlyFile.exists());
        assertEquals(ids(second, third), folders(kept));

        String folderPage = admin.get("removeAssetFromFolders.do?AssetId=" + kept.getAssetId());
        // The per-asset page numbers its remaining folders from folderPath1; posting folderPath1
        // takes the asset out of the first of them, which leaves the third.
        assertTrue(folderPage.contains("name=\"folderPath1\"") && folderPage.contains("\\Archive\\RemoveThird"), folderPage);
        admin.post("processRemoveFromFolder.do", "folderPath1", "1");
        assertEquals(ids(third), folders(kept));
    }

    @Test
    void takingTheBasketOutOfAFolderItDoesNotLieInGivesNoError() throws Exception {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String folder = folder(admin, "1", "RemoveNone");
        Asset elsewhere = insert(admin, folder(admin, "1", "RemoveElsewhere"), "elsewhere.txt", "x".getBytes(StandardCharsets.UTF_8));
        // A fresh session starts with an empty basket, so it holds only the asset from the other
        // folder.
        Browser fresh = WebApp.loggedIn("admin", "admin");
        fresh.post("selection/add/" + elsewhere.getAssetId());
        select(fresh, folder);
        // That asset does not lie in the selected folder, and the confirmation must still show no
        // error element.
        assertFalse(fresh.get("confirmRemoveFromFolder.do").contains("id=\"error\""));
    }
}
