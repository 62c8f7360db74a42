/*
 * Collects asset ids in the order they are added, keeping duplicates, and prints them as one list.
 */
package se.c2.business.monitoring;

import java.util.ArrayList;
import java.util.List;

/**
 * The assets one request handed out.
 */
public class BusinessMonitor {

    private final List<Integer> assets = new ArrayList<>();

    public void addAsset(int assetId) {
        assets.add(assetId);
    }

    @Override
    public String toString() {
        return "assets=" + assets;
    }
}
