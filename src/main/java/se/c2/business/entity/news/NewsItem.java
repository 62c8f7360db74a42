package se.c2.business.entity.news;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One news article: its texts, an asset as its image, the roles that may read it and the day it is
 * published from.
 */
public class NewsItem {

    private int id;
    private final Date created;
    private String header;
    private String body;
    private String summary;
    private String author;
    private int assetId = -1;
    private String image;
    private Date publicationDate;
    private final Map<String, String> accessList = new LinkedHashMap<>();

    public NewsItem(int id, Date created) {
        this.id = id;
        this.created = created;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getCreated() {
        return created;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /** The asset shown as the article's image, -1 for none. */
    public int getAssetId() {
        return assetId;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    /** The image's address as the home page shows it (see NewsItemManager.prepareNewsItemsForWeb). */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(Date publicationDate) {
        this.publicationDate = publicationDate;
    }

    /** The names of the roles that may read the article, each mapped to "". */
    public Map<String, String> getAccessList() {
        return accessList;
    }
}
