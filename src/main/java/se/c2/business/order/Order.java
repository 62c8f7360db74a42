/*
 * Holds one order's values: the fixed ones given to the constructor, plus the id, status and
 * creation time, which only classes of this package can change. The ordered assets are kept as
 * string maps. assets turns their ids into Asset objects, and getOrderPath builds where the packed
 * zip lies for each platform.
 */
package se.c2.business.order;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.util.BusinessConstants;

/**
 * An order of assets, each in a chosen format, with the values of the custom-order fields. The queue
 * worker packs it as &lt;order repository&gt;/&lt;folder&gt;/PC|MAC/&lt;folder&gt;.zip.
 */
public class Order {

    private Integer orderId;
    private final String login;
    private String name = "";
    private final String orderType;
    private final String propertiesFile;
    private final String folder;
    /**
     * New orders start as InQueue, and the package setter moves them on.
     */
    private String status = "InQueue";
    /**
     * Defaults to the moment the object is made, and setCreated can replace it.
     */
    private long created = System.currentTimeMillis();
    private final List<Map<String, String>> transformParams;
    private final Map<Integer, List<String>> customFieldValues;

    public Order(Integer orderId, String login, String orderType, String propertiesFile, String folder,
            List<Map<String, String>> transformParams, Map<Integer, List<String>> customFieldValues) {
        this.orderId = orderId;
        this.login = login;
        this.orderType = orderType;
        this.propertiesFile = propertiesFile;
        this.folder = folder;
        // The list and map are kept as given, not copied, so later changes by the caller show
        // through.
        this.transformParams = transformParams;
        this.customFieldValues = customFieldValues;
    }

    public Integer getOrderId() {
        return orderId;
    }

    void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getPropertiesFile() {
        return propertiesFile;
    }

    /** The order's folder name, also the name of its zip. */
    public String getFolder() {
        return folder;
    }

    public String getStatus() {
        return status;
    }

    void setStatus(String status) {
        this.status = status;
    }

    public Date getCreated() {
        return new Date(created);
    }

    void setCreated(long created) {
        this.created = created;
    }

    /** The ordered assets: maps with assetId, fileFormat and fileName. */
    public List<Map<String, String>> getTransformParams() {
        return transformParams;
    }

    public Map<Integer, List<String>> getCustomFieldValues() {
        return customFieldValues;
    }

    public Enumeration<Asset> assets() {
        // Fetches every asset on each call and returns an Enumeration over a copied Vector; an
        // assetId that is not a number throws NumberFormatException.
        List<Asset> assets = new ArrayList<>();
        for (Map<String, String> param : transformParams) {
            assets.add(AirportContext.context().getAssetManager().getAsset(Integer.parseInt(param.get("assetId"))));
        }
        return new Vector<>(assets).elements();
    }

    /** 1: the order is packed as one zip. */
    public int getCompressFile() {
        return 1;
    }

    public String getUNCFolder() {
        // The repository is looked up by a fixed id on each call, and the folder is joined to it
        // with the platform's separator.
        return AirportContext.context().getFileRepositoryManager().getFileRepository(21).getAbsoluteUNC()
                + File.separator + folder;
    }

    /** The zip for the platform (BusinessConstants.PLATFORM_PC or PLATFORM_MAC). */
    public String getOrderPath(Integer platform) {
        // Null or any value other than PLATFORM_MAC falls to PC. For folder A1 on Mac, the path is
        // <repository UNC>/A1/MAC/A1.zip.
        String platformFolder = platform != null && platform == BusinessConstants.PLATFORM_MAC ? "MAC" : "PC";
        return getUNCFolder() + File.separator + platformFolder + File.separator + folder + ".zip";
    }
}
