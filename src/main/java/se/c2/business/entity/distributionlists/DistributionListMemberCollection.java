package se.c2.business.entity.distributionlists;

import java.util.Vector;

/**
 * The members of a distribution list in the order they were added.
 */
public class DistributionListMemberCollection extends Vector<DistributionListMember> {

    private static final long serialVersionUID = 1L;
}
