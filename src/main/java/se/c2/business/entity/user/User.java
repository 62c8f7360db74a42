package se.c2.business.entity.user;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.Role;
import se.c2.business.entity.user.role.RoleCollection;
import se.c2.exceptions.user.FatalUserException;
import se.c2.util.resources.RM;

/**
 * A user of the application with the roles it holds. Users are ordered by login.
 */
public class User implements Comparable<User> {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private String login;
    private String password;
    private String name = "";
    private String email = "";
    private String company = "";
    private String phone = "";
    private String address = "";
    private int skipTimes;
    private long lastPwModified;
    private boolean fixedPassword;
    private boolean locked;
    private String expireDate = "";
    private int selfIdentifiedUser;
    private int anonymousUser;
    private String parent = "";
    private Integer publicationId;
    private RoleCollection roles = new RoleCollection();

    public User(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public void setPasswd(String password) {
        this.password = password;
    }

    /** Sets a new password; the caller stores the user. */
    public void changePasswd(String newPassword) throws FatalUserException {
        if (newPassword == null || newPassword.isEmpty()) {
            throw new FatalUserException("incompleteData");
        }
        this.password = newPassword;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSkipTimes() {
        return skipTimes;
    }

    public void setSkipTimes(int skipTimes) {
        this.skipTimes = skipTimes;
    }

    public long getLastPwModified() {
        return lastPwModified;
    }

    public void setLastPwModified(long lastPwModified) {
        this.lastPwModified = lastPwModified;
    }

    public boolean isFixedPassword() {
        return fixedPassword;
    }

    public void setFixedPassword(boolean fixedPassword) {
        this.fixedPassword = fixedPassword;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The last day (yyyy-MM-dd) the user may log in, or "" for no end. */
    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    /** True once the user's last day has passed. */
    public boolean isUserExpired() {
        return !expireDate.isEmpty() && LocalDate.parse(expireDate).isBefore(LocalDate.now());
    }

    /** 1 for a user who names himself before downloading, else 0. */
    public int getSelfIdentifiedUser() {
        return selfIdentifiedUser;
    }

    public void setSelfIdentifiedUser(int selfIdentifiedUser) {
        this.selfIdentifiedUser = selfIdentifiedUser;
    }

    /** The publication this user was made for as a recipient, or null. */
    public Integer getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(Integer publicationId) {
        this.publicationId = publicationId;
    }

    /** 1 for a user who may log in by name alone from its address ranges (AnonymousUser), else 0. */
    public int getAnonymousUser() {
        return anonymousUser;
    }

    public void setAnonymousUser(int anonymousUser) {
        this.anonymousUser = anonymousUser;
    }

    /** The login of the user's parent user, or "". */
    public String getParent() {
        return parent;
    }

    public void setParentUser(String parent) {
        this.parent = parent;
    }

    /** The parent user, or null. */
    public User getParentUser() {
        return parent.isEmpty() ? null : AirportContext.context().getUserManager().getUser(parent);
    }

    /** The folder below Settings/UploadDirectory that holds the user's uploaded files. */
    public String getIncomingFolder() {
        return login;
    }

    /** The logins of the users whose parent user this user is. */
    public List<String> getChildren() {
        return AirportContext.context().getUserManager().getChildren(login);
    }

    /** The logins of the users of this user's parent user (none without a parent). */
    public List<String> getParentChildren() {
        return parent.isEmpty() ? new ArrayList<>() : AirportContext.context().getUserManager().getChildren(parent);
    }

    public RoleCollection getRoles() {
        return roles;
    }

    public void setRoles(RoleCollection roles) {
        this.roles = roles;
    }

    /** The first of the user's roles, or null when the user has none. */
    public Role getRole() {
        return roles.getRoles().isEmpty() ? null : roles.getRoles().get(0);
    }

    /** The user's role in the application: the same as getRole(). */
    public Role getAirportRole() {
        return getRole();
    }

    /** The first of the user's roles, else the COMMON role. */
    public Role getDefaultRole() {
        if (!roles.getRoles().isEmpty()) {
            return roles.getRoles().get(0);
        }
        return AirportContext.context().getRoleManager().getRoleInstance("COMMON");
    }

    /** Settings/passwordValidDays days after the last change; 0 or no setting: never. */
    public boolean isPasswordExpired() {
        int days = Integer.parseInt(RM.getString("Settings", "passwordValidDays", "0").trim());
        return days > 0 && System.currentTimeMillis() - lastPwModified > days * DAY;
    }

    /** An expired password may be kept until it was kept Settings/passwordMaxSkipTimes times. */
    public boolean canNeglectChangePassword() {
        return skipTimes < Integer.parseInt(RM.getString("Settings", "passwordMaxSkipTimes", "0").trim());
    }

    @Override
    public int compareTo(User other) {
        return login.compareTo(other.login);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof User && login.equals(((User) other).login);
    }

    @Override
    public int hashCode() {
        return login.hashCode();
    }
}
