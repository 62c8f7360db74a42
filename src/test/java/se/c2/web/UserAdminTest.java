/*
 * Tests user administration through the admin pages. A user is created with a mail, found by role
 * and by part of its login, edited until locked, and then removed. Other tests check that address
 * ranges are stored for a guest user, and that only roles with the right may administer users. The
 * role limit is a property under ROLE_ACCESS: the first test deletes it before starting, and the
 * last sets it and deletes it again in a finally block.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.web.WebApp.Browser;

/** User administration: find, create, edit and remove users, and who may do it. */
class UserAdminTest {

    /**
     * Property key for the roles an administrator may handle. While it holds COMMON, admin sees
     * only COMMON users and is offered only that role.
     */
    private static final String ROLE_ACCESS = "RoleAdministration.roleAccess_ADMIN";

    /**
     * Posts the user filter; ActionName joins the target page and the search value with @, as in
     * UserList@ann.
     */
    private static String find(Browser browser, String page, String criteria, String value) {
        return browser.post("usersFilter.do", "criteria", criteria, "ActionName", page + "@" + value, "toAdmin", "CM_ADMIN");
    }

    @Test
    void userIsCreatedFoundEditedAndRemoved() {
        WebApp.base();
        // Clears any role limit left by another test, and gives admin a mail address so that mails
        // to the administrator can be read.
        AirportContext.context().getPropertyManager().getAndDeletePropertyByPropKey(ROLE_ACCESS);
        WebApp.sql("UPDATE Users SET email=? WHERE login='admin'", "admin@localhost");
        Browser admin = WebApp.loggedIn("admin", "admin");
        assertTrue(admin.get("newUser.do").contains("name=\"RadioUserType\" value=\"COMMON\""));
        String created = admin.post("processNewUser.do", "toAdmin", "CM_ADMIN", "login", "anna", "password", "pw1",
                "name", "Anna", "email", "anna@example.com", "RadioUserType", "COMMON", "sendMail", "checked");
        assertTrue(created.contains("The user has been created and told by e-mail."), created);
        assertTrue(String.join("", WebApp.mails("anna@example.com")).contains("Login: anna"));
        // Creating the same login again with other details is refused.
        String twice = admin.post("processNewUser.do", "login", "anna", "password", "x", "RadioUserType", "COMMON");
        assertTrue(twice.contains("A user with this name already exists."), twice);

        assertTrue(admin.get("editUserList.do").contains("<option value=\"company\""));
        assertTrue(find(admin, "UserList", "login", "nobody").contains("No user matches the search."));
        String byRole = find(admin, "UserList", "roleId", "COMMON");
        assertTrue(byRole.contains("class=\"login\">anna<") && !byRole.contains("class=\"login\">admin<"), byRole);
        // Part of the login is enough to find the user.
        String byLogin = find(admin, "UserList", "login", "ann");
        assertTrue(byLogin.contains("class=\"login\">anna<"), byLogin);
        assertTrue(WebApp.loggedIn("anna", "pw1").get("home.do").contains("id=\"pageTitle\""));

        assertTrue(admin.get("editUser.do?login=anna").contains("name=\"name\" value=\"Anna\""));
        String edited = admin.post("processEditUser.do", "OLD_LOGIN", "anna", "password", "pw1", "name", "Anna Berg",
                "email", "anna@example.com", "RadioUserType", "COMMON", "locked", "checked");
        assertTrue(edited.contains("The user has been saved.") && edited.contains("Anna Berg"), edited);
        // Once locked is set, a fresh browser's login is refused even though the password is
        // right.
        assertTrue(new Browser().post("login.do", "login", "anna", "password", "pw1").contains("This user is locked."));

        admin.get("removeUserList.do");
        assertTrue(find(admin, "UserRemove", "login", "anna").contains("name=\"checkBoxanna\""));
        // Removal is keyed by a checkBox field named after the login. Afterwards the row is gone
        // and the old password gets the general wrong-login message.
        String removed = admin.post("processRemoveUser.do", "checkBoxanna", "ok");
        assertTrue(removed.contains("The checked users have been removed.") && !removed.contains(">anna<"), removed);
        assertNull(WebApp.value("SELECT login FROM Users WHERE login=?", "anna"));
        assertTrue(new Browser().post("login.do", "login", "anna", "password", "pw1").contains("Wrong login or password."));
    }

    @Test
    void addressUserGetsItsRangesAndTheEditPageShowsThem() {
        Browser admin = WebApp.loggedIn("admin", "admin");
        // Checking ipuser with a from and a to address stores the range in AnonymousUser. The edit
        // page then shows the box checked and the start address.
        admin.post("processNewUser.do", "login", "lobby", "password", "k", "RadioUserType", "GUEST", "ipuser", "checked",
                "ipfrom", "10.1.1.1", "ipto", "10.1.1.9");
        assertEquals("10.1.1.9", WebApp.value("SELECT ipaddressTo FROM AnonymousUser WHERE login=?", "lobby"));
        String edit = admin.get("bongEditUser.do?login=lobby");
        assertTrue(edit.contains("name=\"ipuser\" value=\"checked\" checked") && edit.contains("value=\"10.1.1.1\""), edit);
    }

    @Test
    void onlyRolesWithTheRightAdministerUsersAndOnlyTheRolesTheyMay() {
        WebApp.user("carla", "pw", "COMMON", System.currentTimeMillis(), 0);
        Browser common = WebApp.loggedIn("carla", "pw");
        // A COMMON user is refused every page of user administration, the post target included,
        // with a message about its role.
        for (String page : new String[] {"newUser.do", "editUserList.do", "removeUserList.do", "processNewUser.do"}) {
            String refused = common.get(page);
            assertTrue(refused.contains("id=\"noAccess\"") && refused.contains("your role lacks the right"), refused);
        }

        // With the limit set to COMMON, admin's new-user form offers only COMMON and the edit list
        // hides admin. The finally block removes the limit so that later tests see none.
        AirportContext.context().getPropertyManager().saveOrUpdateProperty("COMMON", ROLE_ACCESS, "RoleAdministration", "system");
        try {
            Browser admin = WebApp.loggedIn("admin", "admin");
            String form = admin.get("newUser.do");
            assertTrue(form.contains("value=\"COMMON\"") && !form.contains("value=\"ADMIN\""), form);
            String list = admin.get("editUserList.do");
            assertTrue(list.contains("class=\"login\">carla<") && !list.contains("class=\"login\">admin<"), list);
        } finally {
            AirportContext.context().getPropertyManager().getAndDeletePropertyByPropKey(ROLE_ACCESS);
        }
        // Without the property, admin reaches the form again.
        assertFalse(WebApp.loggedIn("admin", "admin").get("newUser.do").contains("id=\"noAccess\""));
    }
}
