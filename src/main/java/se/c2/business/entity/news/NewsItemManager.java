package se.c2.business.entity.news;

import java.util.ArrayList;
import java.util.List;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * Reads news articles from the NewsItem table.
 */
public class NewsItemManager {

    /**
     * One page of the newest articles; unpublished ones only when asked for. Articles with a role
     * are shown to that role alone.
     */
    public List<NewsItem> getNewsItems(int size, int page, boolean unpublished, String role) {
        StatementBundle query = new StatementBundle("SELECT id, header, text, image, published FROM NewsItem"
                + " WHERE (published=1 OR ?=1) AND (role IS NULL OR role='' OR role=?)"
                + " ORDER BY created DESC, id DESC OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
        query.addValue(unpublished ? 1 : 0);
        query.addValue(role);
        query.addValue(Math.max(page - 1, 0) * size);
        query.addValue(size);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        List<NewsItem> items = new ArrayList<>();
        for (; rows.hasNext(); rows.next()) {
            NewsItem item = new NewsItem();
            item.setId(((Number) rows.getElement("id")).intValue());
            item.setHeader((String) rows.getElement("header"));
            item.setText((String) rows.getElement("text"));
            item.setImage((String) rows.getElement("image"));
            item.setPublished(((Number) rows.getElement("published")).intValue() != 0);
            items.add(item);
        }
        return items;
    }

    /** The articles as the home page shows them, with each image's name in the given format. */
    public Object prepareNewsItemsForWeb(List<NewsItem> items, String imageFormat) {
        for (NewsItem item : items) {
            String image = item.getImage();
            if (image != null && !image.isEmpty() && imageFormat != null && !imageFormat.isEmpty()) {
                int dot = image.lastIndexOf('.');
                item.setImage((dot < 0 ? image : image.substring(0, dot)) + "." + imageFormat);
            }
        }
        return items;
    }
}
