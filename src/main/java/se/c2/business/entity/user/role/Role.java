package se.c2.business.entity.user.role;

/**
 * A role: a named set of rights that users hold.
 */
public class Role {

    private final int id;
    private final String name;

    public Role(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The GUEST role is the one for visitors who did not log in as themselves. */
    public boolean isGuest() {
        return "GUEST".equalsIgnoreCase(name);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Role && ((Role) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
