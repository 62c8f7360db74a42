package se.c2.business.entity.distributionlists;

/**
 * A named list of recipients that a publication can be sent to.
 */
public class DistributionList {

    private final int id;
    private String distributionListName = "";

    public DistributionList(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getDistributionListName() {
        return distributionListName;
    }

    public void setDistributionListName(String distributionListName) {
        this.distributionListName = distributionListName;
    }
}
