/*
 * Tests role administration end to end by driving the web actions with `WebApp.Browser` sessions
 * and then checking the rendered HTML and the database rows the actions leave behind. Most tests
 * log in as admin, create or reuse a role through `role`, post forms, and read results back with
 * `WebApp.value` or `roleOf`. Some tests also create users in a role and log in as them, to prove
 * that the saved rights decide what each role may open. Every test uses its own role name, such as
 * CREATORS, SEEKERS or LEAVING, so the tests do not depend on one another's rows.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.Role;
import se.c2.util.resources.RM;
import se.c2.web.WebApp.Browser;

/** Role administration: roles, their rights, fields and the roles they administer, removal. */
class RoleJobsTest {

    /**
     * Calls `WebApp.base()` before touching the role manager. The role is created with an empty
     * action set only when `getRoleInstance` finds none, so calling this twice with one name
     * reuses the first role. The instance returned is looked up again after saving.
     */
    private static Role role(String name) {
        WebApp.base();
        if (AirportContext.context().getRoleManager().getRoleInstance(name) == null) {
            AirportContext.context().getRoleManager().saveRoleCollection(new HashSet<>(), name);
        }
        return AirportContext.context().getRoleManager().getRoleInstance(name);
    }

    /**
     * Follows the login to its `UserRole` row and returns that role's name, not its id.
     */
    private static String roleOf(String login) {
        return (String) WebApp.value("SELECT name FROM Roles WHERE id IN (SELECT roleId FROM UserRole WHERE login=?)", login);
    }

    @Test
    void roleHomeAndListShowTheEngineRolesWithGuest() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertTrue(admin.get("roleHome.do").contains("id=\"homeMsg\">As administrator"));
        admin.get("roleList.do");
        String list = admin.get("roleList.do?roleType=engine");
        assertTrue(list.contains("editRoleActions.do?roleName=COMMON") && list.contains("<td>Administrator</td>"), list);
        // The first and last index of the GUEST cell are equal only when GUEST is rendered at most
        // once, so a duplicated GUEST row fails here.
        assertEquals(list.indexOf("class=\"role\">GUEST<"), list.lastIndexOf("class=\"role\">GUEST<"), list);
    }

    @Test
    void newRoleGetsItsLabelsPerLanguageAndANameInUseIsRefused() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertTrue(admin.get("newRole.do").contains("name=\"roleLabel_sv\""));
        // A new role is posted with a label and a description for each language. The save page
        // then shows the role name and a link to its rights.
        String saved = admin.post("saveRoleDetails.do", "isNewRole", "true", "roleName", "EDITORS", "roleLabel_en", "Editors",
                "roleLabel_sv", "Redaktörer", "roleDescription_en", "Edit texts", "roleDescription_sv", "Redigerar");
        assertTrue(saved.contains("id=\"roleName\">EDITORS<") && saved.contains("editRoleActions.do?roleName=EDITORS"), saved);
        // Labels are stored as `Property` rows keyed `RoleAdministration.<roleName>`, one row per
        // language.
        assertEquals("Redaktörer", WebApp.value("SELECT propValue FROM Property WHERE propKey='RoleAdministration.EDITORS'"
                + " AND propLanguage=?", "sv"));
        assertTrue(admin.get("roleList.do").contains("<td>Editors</td>"));

        // Without `isNewRole` this is an update that sends only the English description. The check
        // below shows that the Swedish label, which was not sent, keeps its value.
        admin.post("saveRoleDetails.do", "roleName", "EDITORS", "roleDescription_en", "Edits");
        String edit = admin.get("editRole.do?roleName=EDITORS");
        assertTrue(edit.contains("value=\"Redaktörer\"") && edit.contains("value=\"Edits\""), edit);

        // Sending `isNewRole` again with a name that already exists gives the error message
        // instead of a second role.
        String again = admin.post("saveRoleDetails.do", "isNewRole", "true", "roleName", "EDITORS");
        assertTrue(again.contains("id=\"errorMsg\">A role with this name already exists."), again);
    }

    @Test
    void rightsAreSavedPerTabAndDecideWhatTheRoleMayDo() {
        Role role = role("CREATORS");
        Browser admin = WebApp.loggedIn("admin", "admin");
        String basic = admin.get("editRoleActions.do?roleName=CREATORS");
        assertTrue(basic.contains("name=\"ENGINE.RIGHT_FRAME.VIEW_SEARCH\"") && basic.contains("<h3>News</h3>"), basic);
        // The rights editor is tabbed. Each post carries the ticked boxes of the current `tab` and
        // names the `targetTab` to show next, so the basic tab's two rights are posted while
        // moving to the administration tab.
        String users = admin.post("editRoleActions.do", "roleName", "CREATORS", "tab", "basic", "targetTab", "administration",
                "ENGINE.RIGHT_FRAME.VIEW_SEARCH", "checked", "ENGINE.NEWS.NEW", "checked");
        assertTrue(users.contains("name=\"newUser.do\" value=\"checked\">"), users);
        // A `targetTab` of `save` stores the rights and shows the role's field page. Three actions
        // are saved: the two ticked on the basic tab plus `newUser.do`, which shows that ticks
        // from an earlier tab survive until the save.
        String done = admin.post("editRoleActions.do", "roleName", "CREATORS", "tab", "administration", "targetTab", "save",
                "newUser.do", "checked");
        assertTrue(done.contains("id=\"roleFields\""), done);
        assertEquals(3, role.getActionCollection().size(), "the parent without sub-actions is saved too");
        assertTrue(admin.get("editRoleActions.do?roleName=CREATORS").contains("name=\"ENGINE.NEWS.NEW\" value=\"checked\" checked>"));

        // One user is made in the new role and one in COMMON, so that the same page can be
        // requested by a role that holds the right and by one that does not.
        WebApp.user("creator", "pw", "CREATORS", System.currentTimeMillis(), 0);
        WebApp.user("plain", "pw", "COMMON", System.currentTimeMillis(), 0);
        assertTrue(WebApp.loggedIn("creator", "pw").get("newUser.do").contains("name=\"userForm\""));
        assertTrue(WebApp.loggedIn("plain", "pw").get("newUser.do").contains("id=\"noAccess\""));
    }

    @Test
    void oldWizardKeepsTheTickedActionsAcrossCategories() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertTrue(admin.get("newRoleActions.do").contains("name=\"action0\""));
        // The old wizard posts numbered `actionN`/`statusN` pairs together with the category to
        // switch to. `action1` has no status, so ENGINE.NEWS.EDIT counts as unticked.
        admin.post("changeRoleActions.do", "ActionName", "administration", "action0", "ENGINE.NEWS.NEW", "status0", "checked",
                "action1", "ENGINE.NEWS.EDIT");
        String basic = admin.post("changeRoleActions.do", "ActionName", "basic");
        // `(?s)` lets `.` span the page's line breaks. The NEWS.NEW checkbox must still be ticked
        // after switching back to the basic category.
        assertTrue(basic.matches("(?s).*value=\"ENGINE.NEWS.NEW\">\\s*<label><input type=\"checkbox\" name=\"status\\d+\""
                + " value=\"checked\" checked>.*"), basic);
        assertFalse(basic.matches("(?s).*value=\"ENGINE.NEWS.EDIT\">\\s*<label><input[^>]* checked>.*"), basic);
    }

    @Test
    void fieldsChosenPerOperationAreTheOnesTheRoleSees() {
        Role role = role("SEEKERS");
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertTrue(admin.get("editCustomFieldsForActions.do?roleName=SEEKERS").contains("name=\"search_98\" value=\"checked\">"));
        // Field choices are posted as `<operation>_<fieldId>` checkbox names. Here field 98 is
        // chosen for search, and fields 101 and 92 for index.
        String access = admin.post("saveCustomFieldsForActions.do", "roleName", "SEEKERS", "search_98", "checked",
                "index_101", "checked", "index_92", "checked");
        assertTrue(access.contains("id=\"roleAccess\""), access);
        // The custom-field manager is queried only while the resource manager is registered, and
        // it is unregistered straight after.
        RM.register("airport", "en");
        // Operation number 1 returns the field posted as `search_98`, and number 3 returns the
        // `index_` fields. Those come back as 92 then 101, whatever the posted order.
        assertEquals(List.of(98), AirportContext.context().getCustomFieldManager().getAllCustomFields(role, 1, "en").getCustomFieldIds());
        assertEquals(List.of(92, 101), AirportContext.context().getCustomFieldManager().getAllCustomFields(role, 3, "en").getCustomFieldIds());
        RM.realUnregister();
        assertTrue(admin.get("editCustomFieldsForActions.do?roleName=SEEKERS").contains("name=\"search_98\" value=\"checked\" checked>"));
    }

    @Test
    void rolesARoleAdministersAreSavedOnlyWithTheRight() {
        role("DESK");
        Browser admin = WebApp.loggedIn("admin", "admin");
        // The roles ADMIN may administer are posted as ticked role names. The action answers with
        // the role list.
        String list = admin.post("saveRoleAccess.do", "roleName", "ADMIN", "DESK", "checked", "COMMON", "checked");
        assertTrue(list.contains("id=\"roles\""), list);
        RM.register("airport", "en");
        // The ticked names are kept as one comma-joined string in the system language. Here it
        // reads COMMON,DESK even though DESK was posted first.
        assertEquals("COMMON,DESK", RM.getString("RoleAdministration", "roleAccess_ADMIN", "", "system"));
        RM.realUnregister();
        assertTrue(admin.get("roleAccess.do?roleName=ADMIN").contains("name=\"DESK\" value=\"checked\" checked>"));

        WebApp.user("deskless", "pw", "COMMON", System.currentTimeMillis(), 0);
        // A COMMON user lacking the right is refused, and the check below proves that no
        // `roleAccess_COMMON` property was written.
        assertTrue(WebApp.loggedIn("deskless", "pw").post("saveRoleAccess.do", "roleName", "COMMON", "ADMIN", "checked").contains("id=\"noAccess\""));
        assertNull(WebApp.value("SELECT propValue FROM Property WHERE propKey=?", "RoleAdministration.roleAccess_COMMON"));
    }

    @Test
    void actionsHelpListsTheActionsOnEveryVisit() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertTrue(admin.get("actionsHelp.do?type=operations").contains("<td>search</td><td>Search</td>"));
        // A second visit must still list the operations, which the message attributes to the
        // session.
        assertTrue(admin.get("actionsHelp.do?type=operations").contains("<td>order</td><td>Order</td>"), "from the session");
        String all = admin.get("actionsHelp.do");
        // Without a `type`, the page lists the `.do` actions and none of the operations.
        assertTrue(all.contains("<td>newUser.do</td><td>Create users</td>") && !all.contains("<td>search</td>"), all);
    }

    @Test
    void contentProviderRolesAreSavedInTheSystemLanguage() {
        role("SUPPLIERS");
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertTrue(admin.get("roleSelectionContentProviderList.do").contains("name=\"role\" value=\"SUPPLIERS\">"));
        // The chosen content-provider roles are saved as `UserFamilySupport.childRoles` under the
        // language `system`, not the user's language.
        String saved = admin.post("processRoleSelectionContentProvider.do", "role", "SUPPLIERS");
        assertTrue(saved.contains("id=\"message\">The content-provider roles have been saved."), saved);
        assertEquals("SUPPLIERS", WebApp.value("SELECT propValue FROM Property WHERE propLanguage='system' AND propKey=?",
                "UserFamilySupport.childRoles"));
        assertTrue(admin.get("roleSelectionContentProviderList.do").contains("value=\"SUPPLIERS\" checked>"));
    }

    @Test
    void roleIsRemovedMovingItsUsersToAnotherRole() {
        role("LEAVING");
        WebApp.user("leaver1", "pw", "LEAVING", System.currentTimeMillis(), 0);
        WebApp.user("leaver2", "pw", "LEAVING", System.currentTimeMillis(), 0);
        Browser admin = WebApp.loggedIn("admin", "admin");
        // The role gets an English label and is made administrable by ADMIN, so the test can check
        // below that both the label and the access entry are cleaned up on removal.
        admin.post("saveRoleDetails.do", "roleName", "LEAVING", "roleLabel_en", "Leaving");
        admin.post("saveRoleAccess.do", "roleName", "ADMIN", "LEAVING", "checked", "COMMON", "checked");
        assertTrue(admin.get("removeRoleList.do").contains("confirmRemoveRole.do?roleName=LEAVING\">Leaving<"));
        String confirm = admin.get("confirmRemoveRole.do?roleName=LEAVING");
        // The confirm page lists each user of the role and their count as hidden fields. The
        // removal post sends these back.
        assertTrue(confirm.contains("name=\"users\" value=\"leaver2\"") && confirm.contains("name=\"userSize\" value=\"2\""), confirm);

        // `changeUsersRole` expects one `newRole_<login>` field for each listed user, naming the
        // role that user moves to.
        String done = admin.post("processRemoveRole.do", "action", "changeUsersRole", "roleName", "LEAVING", "userSize", "2",
                "users", "leaver1", "users", "leaver2", "newRole_leaver1", "COMMON", "newRole_leaver2", "COMMON");
        assertTrue(done.contains("id=\"message\">The role has been removed."), done);
        assertEquals("COMMON", roleOf("leaver1"));
        assertEquals("COMMON", roleOf("leaver2"));
        assertNull(WebApp.value("SELECT id FROM Roles WHERE name=?", "LEAVING"));
        assertNull(WebApp.value("SELECT propValue FROM Property WHERE propKey=?", "RoleAdministration.LEAVING"));
        // LEAVING is dropped from ADMIN's list, so COMMON,LEAVING becomes COMMON.
        assertEquals("COMMON", WebApp.value("SELECT propValue FROM Property WHERE propKey=?", "RoleAdministration.roleAccess_ADMIN"));
    }

    @Test
    void roleIsRemovedAloneOrWithItsUsersButNotWithTheOwnLogin() {
        role("EMPTY");
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertTrue(admin.get("confirmRemoveRole.do?roleName=EMPTY").contains("value=\"removeRoleWithoutUser\""));
        // A role without users is removed with `removeRoleWithoutUser` and a user count of 0.
        admin.post("processRemoveRole.do", "action", "removeRoleWithoutUser", "roleName", "EMPTY", "userSize", "0");
        assertNull(WebApp.value("SELECT id FROM Roles WHERE name=?", "EMPTY"));

        role("GONE");
        WebApp.user("goner", "pw", "GONE", System.currentTimeMillis(), 0);
        // A `NodeTable` row named after the login is added under father 1 so the test can check
        // that it is deleted together with the user.
        WebApp.sql("INSERT INTO NodeTable (fatherId, leftSet, rigthSet, name, type) VALUES (1, 1000, 1001, ?, 'Asset')", "goner");
        // The users to delete include the logged-in admin, so the whole removal is refused and
        // goner keeps the role.
        String refused = admin.post("processRemoveRole.do", "action", "removeRoleWithUsers", "roleName", "GONE", "userSize", "2",
                "users", "goner", "users", "admin");
        assertTrue(refused.contains("id=\"errorMsg\">The role could not be removed."), refused);
        assertEquals("GONE", roleOf("goner"));

        // With only goner listed, the user, the user's node and the role are all deleted.
        admin.post("processRemoveRole.do", "action", "removeRoleWithUsers", "roleName", "GONE", "userSize", "1", "users", "goner");
        assertNull(WebApp.value("SELECT login FROM Users WHERE login=?", "goner"));
        assertNull(WebApp.value("SELECT nodeId FROM NodeTable WHERE name=?", "goner"));
        assertNull(WebApp.value("SELECT id FROM Roles WHERE name=?", "GONE"));
    }

    @Test
    void rightsTakenFromASeededRoleStayTakenWhenTheDatabaseIsOpenedAgain() throws Exception {
        // One right is taken from role id 1 before the lookup below.
        WebApp.sql("DELETE FROM RoleAction WHERE roleId=1 AND action=?", "ENGINE.NEWS.EDIT");
        try (java.sql.Connection again = java.sql.DriverManager.getConnection(System.getProperty("db.url"), "sa", "")) {
            assertNull(WebApp.value("SELECT action FROM RoleAction WHERE roleId=1 AND action=?", "ENGINE.NEWS.EDIT"));
        } finally {
            // The right is put back in `finally`, so later tests find role 1's rights as seeded
            // even when the assertion fails.
            WebApp.sql("INSERT INTO RoleAction (roleId, action) VALUES (1, ?)", "ENGINE.NEWS.EDIT");
        }
    }
}
