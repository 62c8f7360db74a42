/*
 * Tests the forgotten-password flows. A known user's login and password are mailed to them, and an
 * unknown name gets a message. Under the lock policy, the administrator is mailed the login
 * without the password. The bong form accepts an e-mail address and mails each user with that
 * address except the GUEST user. The user helper stores each test user with an address, and
 * WebApp.mails reads what was sent.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import se.c2.AirportContext;
import se.c2.business.mail.MailFacade;
import se.c2.util.resources.RM;
import se.c2.web.WebApp.Browser;

/** A forgotten password is mailed (or, under the lock policy, asked for); an unknown user gets a message. */
class ForgottenPasswordTest {

    /**
     * Creates the user, then sets the address the mail is sent to.
     */
    private static void user(String login, String password, String role, String email) {
        WebApp.user(login, password, role, System.currentTimeMillis(), 0);
        WebApp.sql("UPDATE Users SET email=? WHERE login=?", email, login);
    }

    @Test
    void passwordOfAKnownUserIsMailed() {
        user("forgetful", "secret1", "COMMON", "forgetful@mail.example");
        Browser browser = new Browser();
        assertTrue(browser.get("loginPage.do").contains("href=\"forgotPassword.do\""));
        assertTrue(browser.get("forgotPassword.do").contains("action=\"processForgotPwd.do\""));
        assertTrue(browser.post("processForgotPwd.do", "login", "forgetful").contains("id=\"passwordSent\""));
        List<String> mails = WebApp.mails("forgetful@mail.example");
        assertEquals(1, mails.size());
        // Exactly one mail is expected, with the login and the stored password in plain text.
        assertTrue(mails.get(0).contains("Login: forgetful") && mails.get(0).contains("Password: secret1"), mails.get(0));

        String unknown = browser.post("processForgotPwd.do", "login", "nosuchuser");
        assertTrue(unknown.contains("No user with this user name or e-mail address was found."), unknown);
    }

    @Test
    void underTheLockPolicyTheAdministratorIsAskedForNewPasswords() throws Exception {
        user("locker", "secret2", "COMMON", "locker@mail.example");
        WebApp.base();
        RM.register("airport");
        // Calls the mail facade directly; the mail goes to admin@localhost and must name the login
        // but must not contain the password.
        new MailFacade().requestForPwdMail(List.of(AirportContext.context().getUserManager().getUser("locker")));
        String mails = WebApp.mails("admin@localhost").toString();
        assertTrue(mails.contains("Login: locker") && !mails.contains("secret2"), mails);
    }

    @Test
    void bongMailsEveryNonGuestUserWithTheNameOrAddress() {
        user("twin1", "pass1", "COMMON", "twins@mail.example");
        user("twin2", "pass2", "COMMON", "twins@mail.example");
        user("twin3", "pass3", "GUEST", "twins@mail.example");
        Browser browser = new Browser();
        // An address given as login matches all three users; the two COMMON users get their
        // passwords, and the GUEST user is left out.
        assertTrue(browser.post("forgotPasswordAction.do", "login", "twins@mail.example").contains("id=\"passwordSent\""));
        String mails = WebApp.mails("twins@mail.example").toString();
        assertTrue(mails.contains("Password: pass1") && mails.contains("Password: pass2") && !mails.contains("pass3"), mails);

        String unknown = browser.post("forgotPasswordAction.do", "login", "nosuchuser");
        // The unknown case must also show the bong form again.
        assertTrue(unknown.contains("No user with this user name or e-mail address was found.")
                && unknown.contains("action=\"forgotPasswordAction.do\""), unknown);
    }
}
