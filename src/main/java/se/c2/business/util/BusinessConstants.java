package se.c2.business.util;

/**
 * Ids of the custom fields the code relies on.
 */
public final class BusinessConstants {

    public static final int SIZE = 91;
    public static final int INSERTION_DATE = 92;
    public static final Integer INSERTION_BY = 93;
    /** The file type, whose code names the FamilyFormats key "<code>_format". */
    public static final int FILE_TYPE = 97;
    public static final int FILE_NAME = 98;
    public static final int OWNER = 110;
    public static final int LAST_UPDATED = 111;
    public static final int LAST_UPDATED_BY = 112;
    public static final Integer UPLOAD_STATUS = 300;
    public static final Integer RESTRICTION_STATE = 301;
    public static final int EAN = 140;
    public static final int RECIPE_ID = 141;
    public static final int ITEM_NO = 142;
    public static final int IMAGE_STANDARD = 1077;
    /** Assets on a result page unless the user chose another number. */
    public static final Integer DEFAULT_ASSETS_PER_PAGE = 20;

    /** A picture's size in pixels and its resolution (dpi), as the insert stores them. */
    public static final int WIDTH = 94;
    public static final int HEIGHT = 95;
    public static final int RESOLUTION = 96;

    /** The field whose value "0" lets an asset be downloaded in its original format only. */
    public static final int ORIGINAL_FORMAT_ONLY = 302;

    /** An inserted file's status and access ("0", or "1" where the client approves files). */
    public static final int STATUS_CF = 99;
    public static final int ACCESS = 90;

    /** The platforms an order is packed for. */
    public static final int PLATFORM_PC = 1;
    public static final int PLATFORM_MAC = 2;

    private BusinessConstants() {
    }
}
