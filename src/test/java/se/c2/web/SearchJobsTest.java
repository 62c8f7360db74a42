package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.family.Family;
import se.c2.business.entity.asset.filereference.FileReference;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.web.WebApp.Browser;

/**
 * Searching and paging: quick, folder, advanced and predefined searches, the result pages, thumbnails
 * and documents, and who finds what. "Pictures" holds sunset.jpg (photo, 2026-01-10) and a.pdf (logo,
 * 2026-03-05); its sub-folder "Summer" holds beach.jpg (photo, 2026-06-20).
 */
class SearchJobsTest {

    private static String pictures;
    private static String summer;
    private static int sunset;
    private static int pdf;
    private static int beach;

    @BeforeAll
    static void assets() throws Exception {
        WebApp.base();
        XMTreeNode root = TreeModelFactory.getInstance(1, "Asset");
        XMTreeNode picturesNode = TreeModelFactory.createInstance("Asset", "Pictures");
        root.addChild(picturesNode);
        XMTreeNode summerNode = TreeModelFactory.createInstance("Asset", "Summer");
        picturesNode.addChild(summerNode);
        pictures = "1." + picturesNode.getId();
        summer = pictures + "." + summerNode.getId();
        sunset = asset(picturesNode, "sunset.jpg", "photo", "2026-01-10 10:00:00");
        pdf = asset(picturesNode, "a.pdf", "logo", "2026-03-05 10:00:00");
        beach = asset(summerNode, "beach.jpg", "photo", "2026-06-20 10:00:00");
    }

    private static int asset(XMTreeNode folder, String name, String category, String inserted) throws Exception {
        String family = name.endsWith(".pdf") ? "PDF" : "PICTURE";
        Asset asset = AirportContext.context().getAssetManager().createAsset("Asset", Family.getFamily(family).get(0));
        int id = asset.getAssetId();
        WebApp.sql("INSERT INTO AssetFreeCFValue (collectionId, customFieldId, [value]) VALUES (?, 98, ?)", id, name);
        WebApp.sql("INSERT INTO AssetFreeCFValue (collectionId, customFieldId, [value]) VALUES (?, 101, ?)", id, category);
        WebApp.sql("INSERT INTO AssetDateCFValue (collectionId, customFieldId, [value]) VALUES (?, 92, ?)", id, inserted);
        WebApp.sql("INSERT INTO AssetNode (dataId, nodeId) VALUES (?, ?)", id, folder.getId());
        // format 10 (a rendition no job here makes) is what the last-upload list asks for
        for (String format : new String[] {"5", "9", "10"}) {
            FileReference file = new FileReference(id, format);
            file.setPathId(5);
            file.setFileExtension(format.equals("5") && family.equals("PDF") ? ".pdf" : ".jpg");
            AirportContext.context().getAssetManager().saveFileReference(file);
            File stored = new File(asset.getRealPath(format));
            if (file.getFileExtension().equals(".pdf")) {
                Files.writeString(stored.toPath(), "%PDF-1.4\n%%EOF\n");
            } else {
                ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", stored);
            }
        }
        return id;
    }

    /** The file names on a result page, in their order. */
    private static String names(String page) {
        StringBuilder names = new StringBuilder();
        Matcher name = Pattern.compile("class=\"fileName\">([^<]*)<").matcher(page);
        while (name.find()) {
            names.append(names.length() == 0 ? "" : ",").append(name.group(1));
        }
        return names.toString();
    }

    @Test
    void searchFormShowsTheRolesFieldsAndTheSidePanelItsTabs() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String form = admin.get("prepareSearch.do");
        assertTrue(form.contains("name=\"Domain_101\"") && form.contains("name=\"Free_98\"")
                && form.contains("name=\"date_92_Operation\"") && form.contains("name=\"AssetId\""), form);
        assertTrue(admin.get("toggleBarSearch.do").contains("id=\"searchForm\""));
        String panel = admin.get("assetToggleBar.do");
        assertTrue(panel.contains("class=\"chosen\"><a href=\"assetToggleBar.do?tempParam=showFileExplorer\"")
                && !panel.contains("id=\"searchForm\""), panel);
    }

    @Test
    void quickSearchFindsByFileNameAndTellsWhenNothingMatches() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertEquals("sunset.jpg", names(admin.post("quickSearch.do", "criteria", "sunset.jpg")));
        assertEquals("beach.jpg", names(admin.post("quickSearch.do", "criteria", "beach", "field", "98")));
        String either = names(admin.post("quickSearch.do", "criteria", "sunset BEACH", "field", "-2", "words", "any"));
        assertTrue(either.contains("sunset.jpg") && either.contains("beach.jpg") && !either.contains("pdf"), either);
        String none = admin.post("quickSearch.do", "criteria", "nothing-like-it");
        assertTrue(none.contains("No asset matches the search.") && names(none).isEmpty(), none);
        String all = names(admin.post("quickSearch.do", "criteria", " "));
        assertTrue(all.contains("sunset.jpg") && all.contains("a.pdf") && all.contains("beach.jpg"), all);
    }

    @Test
    void folderBrowseShowsTheFolderWithOrWithoutItsSubFoldersOrOneAsset() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String folder = names(admin.get("basicSearch.do?path=" + pictures));
        assertTrue(folder.contains("sunset.jpg") && folder.contains("a.pdf") && !folder.contains("beach"), folder);
        String withSub = names(admin.get("basicSearch.do?searchMode=subFolder"));
        assertTrue(withSub.contains("beach.jpg") && withSub.contains("sunset.jpg"), withSub);
        assertEquals("sunset.jpg", names(admin.get("basicSearch.do?path=" + pictures + "&AssetId=" + sunset)));
        assertEquals("beach.jpg", names(admin.get("basicSearch.do?path=" + summer)));
    }

    @Test
    void advancedSearchOnAPickListAndADateRange() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        admin.get("prepareSearch.do");
        String logos = names(admin.post("advancedSearch.do", "Domain_101", "logo", "searchMode", "allFolders"));
        assertEquals("a.pdf", logos);
        String spring = names(admin.post("processSearch.do", "searchMode", "allFolders", "date_92_Operation", "Between",
                "date0_92", "2026-03-01", "date1_92", "2026-06-20", "date_format_92", "yyyy-MM-dd"));
        assertTrue(spring.contains("a.pdf") && spring.contains("beach.jpg") && !spring.contains("sunset"), spring);
        String before = names(admin.post("advancedSearch.do", "searchMode", "allFolders", "date_92_Operation", "Before",
                "date0_92", "2026-03-05", "date_format_92", "yyyy-MM-dd"));
        assertEquals("sunset.jpg", before);
    }

    @Test
    void predefinedSearchLinksFindTheirAssets() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        String photos = names(admin.get("predefinedSearch.do?params=101,photo"));
        assertTrue(photos.contains("sunset.jpg") && photos.contains("beach.jpg") && !photos.contains("pdf"), photos);
        assertEquals("a.pdf", names(admin.get("predefinedSearch.do?params=92,2026-03-05&operation=cfdate")));
        assertTrue(admin.get("prepareSearch.do").contains("predefinedSearch.do?params=101,photo"));
    }

    @Test
    void pagesOfOneAssetSortedByFileNameBothWaysAsGridOrList() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        admin.get("basicSearch.do?path=" + pictures);
        admin.get("sortAssetList.do?criteria=98&sortOrderDesc=asc");
        admin.get("navigation.do?ActionName=CHANGE_VIEW&assetsXPage=1");
        assertEquals("a.pdf", names(admin.get("basicSearch.do?searchMode=subFolder")));
        assertEquals("beach.jpg", names(admin.get("navigation.do?ActionName=NEXT_PAGE")));
        assertEquals("sunset.jpg", names(admin.get("navigation.do?ActionName=NEXT_PAGE")));
        assertEquals("a.pdf", names(admin.get("navigation.do?ActionName=FIRST_PAGE")));
        admin.get("navigation.do?ActionName=CHANGE_VIEW&assetsXPage=20");
        assertEquals("sunset.jpg,beach.jpg,a.pdf", names(admin.get("sortAssetList.do?criteria=98&sortOrderDesc=desc")));
        assertEquals("a.pdf,beach.jpg,sunset.jpg", names(admin.get("sortAssetList.do?criteria=98&sortOrderDesc=asc")));
        String list = admin.get("changeView.do?displayMode=List");
        assertTrue(list.contains("name=\"AssetList\"") && list.indexOf("a.pdf") < list.indexOf("sunset.jpg")
                && list.contains("</html>"), list);
        String again = admin.get("results.do"); assertTrue(again.contains("name=\"AssetList\""), again);
        assertEquals("a.pdf,beach.jpg,sunset.jpg", names(admin.get("changeView.do?displayMode=Grid")));
    }

    @Test
    void thumbnailsAndDocumentsAreServedWithTheirContentTypes() throws Exception {
        Browser admin = WebApp.loggedIn("admin", "admin");
        HttpResponse<byte[]> thumbnail = admin.download("DocumentInspectorControl/" + sunset + "/thumb_f9");
        assertTrue(thumbnail.headers().firstValue("Content-Type").orElse("").startsWith("image/jpg"));
        assertArrayEquals(Files.readAllBytes(new File(new Asset(sunset).getRealPath("9")).toPath()), thumbnail.body());
        HttpResponse<byte[]> document = admin.download("documentInspector.do?assetId=" + pdf);
        assertTrue(document.headers().firstValue("Content-Type").orElse("").startsWith("application/pdf"));
        assertEquals("%PDF-1.4\n%%EOF\n", new String(document.body()));
        assertTrue(new Browser().download("DocumentInspectorControl/" + sunset + "/thumb_f9").body().length == 0);
        assertTrue(admin.post("RequestImagePath", "assetList", sunset + "x3").contains("assetList=\"" + sunset + "x0\""));
        assertTrue(admin.post("RequestAutoComplete", "cf", "98", "value", "sun").contains("results=\"sunset.jpg,\""));
    }

    @Test
    void homePageListsTheLastUploadsNewestFirstAndTheMostDownloaded() {
        WebApp.sql("INSERT INTO downloadInformation (assetId, login) VALUES (?, 'admin'), (?, 'admin'), (?, 'admin')",
                beach, beach, sunset);
        String home = WebApp.loggedIn("admin", "admin").get("home.do");
        assertTrue(home.indexOf("id=\"mostDownloaded" + beach + "\">beach.jpg (2)") < home.indexOf("id=\"mostDownloaded" + sunset + "\">sunset.jpg (1)")
                && home.contains("sunset.jpg (1)"), home);
        Matcher ids = Pattern.compile("id=\"lastUpload(\\d+)\"").matcher(home);
        StringBuilder order = new StringBuilder();
        while (ids.find()) {
            order.append(ids.group(1)).append(',');
        }
        assertTrue(order.toString().startsWith(beach + "," + pdf + "," + sunset + ","), order + home);
    }

    @Test
    void aCommonUserFindsNothingInFoldersRestrictedForCommon() {
        WebApp.user("cecilia", "pw", "COMMON", System.currentTimeMillis(), 0);
        Browser common = WebApp.loggedIn("cecilia", "pw");
        assertTrue(names(common.post("quickSearch.do", "criteria", "*")).contains("beach.jpg"));
        String summerId = summer.substring(summer.lastIndexOf('.') + 1);
        WebApp.sql("INSERT INTO RoleRestrictedNode (roleId, nodeId) SELECT id, ? FROM Roles WHERE name='COMMON'",
                Integer.valueOf(summerId));
        try {
            String found = names(common.post("quickSearch.do", "criteria", "*"));
            assertTrue(!found.contains("beach") && found.contains("sunset.jpg"), found);
            assertFalse(names(common.get("predefinedSearch.do?params=101,photo")).contains("beach"));
            assertTrue(names(WebApp.loggedIn("admin", "admin").post("quickSearch.do", "criteria", "beach")).contains("beach"));
            String picturesId = pictures.substring(pictures.lastIndexOf('.') + 1);
            WebApp.sql("INSERT INTO RoleRestrictedNode (roleId, nodeId) SELECT id, ? FROM Roles WHERE name='COMMON'",
                    Integer.valueOf(picturesId));
            String home = common.get("home.do");
            assertTrue(home.contains("id=\"lastUploads\"") && !home.contains("id=\"lastUpload" + beach + "\"")
                    && !home.contains("id=\"lastUpload" + sunset + "\""), home);
        } finally {
            WebApp.sql("DELETE FROM RoleRestrictedNode");
        }
    }
}
