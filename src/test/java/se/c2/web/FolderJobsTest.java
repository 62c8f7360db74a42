/*
 * Tests folder administration through an admin browser. Folder pages and posts to folder/add,
 * folder/move and folder/remove change the library tree. The tree's child lists, read through the
 * BucketControl servlet, must show each change. After each structural change,
 * FolderTreeTest.assertNested checks the nested-set columns. The helpers build the bucket requests
 * and look up node ids by name. One test restricts a folder for the COMMON role and restores the
 * role's rights in a finally block.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.web.WebApp.Browser;

/** The library tree, the folder servlet, folder administration, the bong sub-tree and folder rights per role. */
class FolderJobsTest {

    /** The hidden bucket the tree page asks, with its values as name, value, ... */
    private static String bucket(Browser browser, String... values) {
        // values must come in name, value pairs; an odd count fails on values[i + 1].
        StringBuilder url = new StringBuilder("servlet/BucketControl?instance=theMenu");
        for (int i = 0; i < values.length; i += 2) {
            // Each pair becomes a bucketSelect parameter "name#value", with "#" sent as %23; for
            // example ("ActionName", "getNodes") gives &bucketSelect=ActionName%23getNodes.
            url.append("&bucketSelect=").append(values[i]).append("%23").append(values[i + 1]);
        }
        return browser.get(url.toString());
    }

    private static String children(Browser browser, Object nodeId) {
        // getNodes returns the children of nodeId with their names in single quotes, which is why
        // the tests look for 'Name'.
        return bucket(browser, "ActionName", "getNodes", "childId", nodeId.toString(), "addTo", "-1", "instanceName", "theMenu");
    }

    private static Object id(String name) {
        // Ordering by nodeId descending puts the highest id first when the same name occurs more
        // than once.
        return WebApp.value("SELECT nodeId FROM NodeTable WHERE name=? ORDER BY nodeId DESC", name);
    }

    @Test
    void adminCreatesRenamesMovesAndDeletesFoldersAndTheTreeShowsEachChange() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        // doSearch on path 1 answers with script that sends the right frame to the basic search.
        assertTrue(bucket(admin, "ActionName", "doSearch", "path", "1").contains("rightFrame.location = \"../basicSearch.do\";"));
        assertTrue(admin.get("newFolder.do").contains("<b>\\Archive</b>"));
        // The path segments after add are the new folder's name and then its description, as the
        // "remove" test below shows.
        assertEquals("[]", admin.post("folder/add/Pictures/Photos"));
        // After the add, the new folder is the current one, so the new-folder result shows path
        // 1.<Pictures>.
        assertTrue(admin.get("processNewFolder.do").contains("showPath('1." + id("Pictures") + "')"));
        // The name is URL-encoded (%20 space, %2B "+", %25 "%"), decodes to "Summer 2026 + 50%",
        // and is added under Pictures, which is current.
        admin.post("folder/add/Summer%202026%20%2B%2050%25/Sun");
        assertTrue(children(admin, 1).contains("'Pictures'"));
        assertTrue(children(admin, id("Pictures")).contains("'Summer 2026 + 50%'"));
        FolderTreeTest.assertNested();

        assertTrue(admin.get("editFolder.do").contains("value=\"Summer 2026 + 50%\""));
        // Renames and describes the current folder, which is the last one added.
        String saved = admin.post("processAdministrateFolder.do", "folderName", "Summer 26", "folderDescription", "Beach");
        assertTrue(saved.contains("\\Archive\\Pictures\\Summer 26"), saved);
        assertEquals("Beach", WebApp.value("SELECT description FROM NodeTable WHERE name=?", "Summer 26"));

        assertTrue(admin.get("moveFolder.do").contains("var source = '1." + id("Pictures") + "." + id("Summer 26") + "'"));
        // Moves the current folder to the root path "1", so it leaves Pictures.
        admin.post("folder/move/1");
        assertTrue(children(admin, 1).contains("'Summer 26'") && !children(admin, id("Pictures")).contains("Summer"));
        FolderTreeTest.assertNested();

        assertTrue(admin.get("deleteFolder.do").contains("<b>\\Archive\\Summer 26</b> Beach"));
        admin.post("folder/remove");
        assertFalse(children(admin, 1).contains("Summer"));
        // After the removal, the current folder is the root \Archive.
        assertTrue(admin.get("administrateFolder.do").contains("<b id=\"folderPath\">\\Archive</b>"));
        FolderTreeTest.assertNested();
    }

    @Test
    void aFolderNamedRemoveIsMadeWhileTheCurrentFolderStays() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        admin.post("folder/add/Current/x");
        // A folder named "remove" is made inside the current folder Current rather than being read
        // as a removal; %2F keeps "move/1" as one description segment.
        admin.post("folder/add/remove/move%2F1");
        assertTrue(children(admin, id("Current")).contains("'remove'"));
        assertEquals("move/1", WebApp.value("SELECT description FROM NodeTable WHERE name=?", "remove"));
    }

    @Test
    void folderPagesWithNoFolderChosenShowTheirMessage() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        // A fresh login has no folder chosen, so each of these five pages shows the same message.
        for (String page : new String[] {"administrateFolder.do", "newFolder.do", "editFolder.do", "deleteFolder.do", "moveFolder.do"}) {
            assertTrue(admin.get(page).contains("id=\"errorMsg\">Choose a folder in the library first."), page);
        }
    }

    @Test
    void bongSubTreeOpensTheChosenFolder() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        // The folders are made through the tree model, not the web pages.
        XMTreeNode maps = FolderTreeTest.add(TreeModelFactory.getInstance(1, "Asset"), "Maps");
        FolderTreeTest.add(maps, "North");
        // The bong sub-tree shows only the root's first level, so North, the child of Maps, is
        // absent until Maps is chosen.
        String tree = admin.get("getTree.do?treeRoot=1");
        assertTrue(tree.contains(">Maps</a>") && !tree.contains("North"), tree);
        tree = admin.get("selectFolder.do?path=1." + maps.getId() + "&setTree=true");
        assertTrue(tree.contains("class=\"selected\">Maps</a>") && tree.contains(">North</a>"), tree);
    }

    @Test
    void aFolderRestrictedForCommonIsHiddenFromItsUsers() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        XMTreeNode secret = FolderTreeTest.add(TreeModelFactory.getInstance(1, "Asset"), "Secret");
        assertTrue(admin.get("selectRole.do").contains("selectPermissions.do?roleName=COMMON"));
        assertTrue(admin.get("selectPermissions.do?roleName=COMMON").contains("value=\"c_" + secret.getId() + "\">"));
        // Checking c_<id> in menus restricts that folder for the COMMON role.
        admin.post("confirmPermissions.do", "roleName", "COMMON", "menus", "c_" + secret.getId());
        try {
            assertTrue(admin.get("selectPermissions.do?roleName=COMMON").contains("value=\"c_" + secret.getId() + "\" checked"));
            WebApp.user("cecilia", "pw", "COMMON", System.currentTimeMillis(), 0);
            assertFalse(children(WebApp.loggedIn("cecilia", "pw"), 1).contains("'Secret'"));
            assertTrue(children(admin, 1).contains("'Secret'"));
        } finally {
            // Posts the role's rights again with no menus, and runs even when an assertion above
            // fails.
            admin.post("confirmPermissions.do", "roleName", "COMMON");
        }
    }
}
