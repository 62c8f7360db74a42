package se.c2.business.entity.distributionlists;

import java.util.Vector;

/**
 * Distribution lists in name order; the pages walk them through elements().
 */
public class DistributionListCollection extends Vector<DistributionList> {

    private static final long serialVersionUID = 1L;
}
