package se.c2.airport.bong.entity;

import java.util.ArrayList;
import java.util.List;

import se.c2.business.util.SWDate;

/**
 * A basket saved by name for a user, with its assets in their order and the date it expires.
 */
public class UserSelections {

    private Integer key;
    private String login;
    private String name;
    private String createdBy;
    private SWDate expireDate;
    private List<Integer> assets = new ArrayList<>();

    /** The number that finds it again (UserSelectionsManager.getUserSelection). */
    public Integer getKey() {
        return key;
    }

    public void setKey(Integer key) {
        this.key = key;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public SWDate getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(SWDate expireDate) {
        this.expireDate = expireDate;
    }

    public List<Integer> getAssets() {
        return assets;
    }

    public void setAssets(List<Integer> assets) {
        this.assets = new ArrayList<>(assets);
    }
}
