/*
 * Stores news articles as NewsItem rows and the roles allowed to read each one as NewsItemAccess
 * rows. Each method builds a StatementBundle, often merging several statements into one batch, and
 * runs it through the context's broker. Insert and update bind their values through addFields,
 * whose order must match the column lists in both statements. The reader list is always rewritten
 * in full by accessStatements, which first deletes the article's rows and then inserts one row per
 * role. read maps a result row into a NewsItem for both lookups.
 */
package se.c2.business.entity.news;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * Stores news articles in the NewsItem table and the roles that may read them in NewsItemAccess.
 */
public class NewsItemManager {

    /**
     * Shared column list; getNewsItems appends the alias " n" so its EXISTS subquery can refer to
     * n.id, while getNewsItem appends its WHERE directly.
     */
    private static final String COLUMNS = "SELECT id, header, body, summary, author, assetId, created, publicationDate FROM NewsItem";

    /**
     * One page of the newest articles the role may read; those published later only when asked for.
     */
    public List<NewsItem> getNewsItems(int size, int page, boolean unpublished, String role) {
        // Publication dates are stored as epoch milliseconds, so the first parameter compares them
        // with the current time. The "?=1" term lets unpublished articles through when the flag is
        // set. Ordering on id after the date keeps page boundaries stable when several articles
        // share a date.
        StatementBundle query = new StatementBundle(COLUMNS + " n WHERE (publicationDate <= ? OR ?=1)"
                + " AND EXISTS (SELECT 1 FROM NewsItemAccess a WHERE a.newsId=n.id AND a.role=?)"
                + " ORDER BY publicationDate DESC, id DESC OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
        query.addValue(System.currentTimeMillis());
        // Bound as 1 or 0 to match the "?=1" test in the query.
        query.addValue(unpublished ? 1 : 0);
        query.addValue(role);
        // Pages count from 1. For example, size 10 and page 3 give offset 20. A page of 0 or below
        // is treated as page 1, so the offset never goes negative.
        query.addValue(Math.max(page - 1, 0) * size);
        query.addValue(size);
        List<NewsItem> items = new ArrayList<>();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            items.add(read(rows));
        }
        return items;
    }

    /** The article with its readers, or null. */
    public NewsItem getNewsItem(int id) {
        StatementBundle query = new StatementBundle(COLUMNS + " WHERE id=?");
        query.addValue(id);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        // An unknown id yields null, and the access query is then never run.
        if (!rows.hasNext()) {
            return null;
        }
        NewsItem item = read(rows);
        StatementBundle access = new StatementBundle("SELECT role FROM NewsItemAccess WHERE newsId=?");
        access.addValue(id);
        for (RowSet roles = AirportContext.context().getBroker().executeRetrieveQuery(access); roles.hasNext(); roles.next()) {
            // The access list is used as a set of role names keyed by role; the empty string is
            // only a placeholder value.
            item.getAccessList().put((String) roles.getElement("role"), "");
        }
        return item;
    }

    /** Stores a new article, published from the given day, and gives it its id. */
    public void insertNewsItem(NewsItem item, Date publicationDate) {
        // Must come before addFields, which reads the publication date from the item.
        item.setPublicationDate(publicationDate);
        StatementBundle insert = new StatementBundle("INSERT INTO NewsItem (created, header, body, summary, author, assetId,"
                + " publicationDate) VALUES (?, ?, ?, ?, ?, ?, ?)");
        // created is bound first because it is the first column of this INSERT. addFields then
        // supplies the remaining six in column order.
        insert.addValue(item.getCreated().getTime());
        addFields(insert, item);
        // The generated id must be on the item before accessStatements runs, since every access
        // row is keyed by item.getId().
        item.setId(AirportContext.context().getBroker().executeInsert(insert));
        AirportContext.context().getBroker().executeQuery(accessStatements(item));
    }

    /** Saves the article's texts, image, publication day and readers. */
    public void updateNewsItem(NewsItem item) {
        StatementBundle update = new StatementBundle("UPDATE NewsItem SET header=?, body=?, summary=?, author=?, assetId=?,"
                + " publicationDate=? WHERE id=?");
        addFields(update, item);
        update.addValue(item.getId());
        // The article update and the reader rewrite go out as one batch in a single executeQuery
        // call.
        update.merge(accessStatements(item));
        AirportContext.context().getBroker().executeQuery(update);
    }

    public void deleteNewsItem(int id) {
        // Access rows are removed before the article row they refer to, in one batch.
        StatementBundle delete = new StatementBundle("DELETE FROM NewsItemAccess WHERE newsId=?");
        delete.addValue(id);
        StatementBundle item = new StatementBundle("DELETE FROM NewsItem WHERE id=?");
        item.addValue(id);
        delete.merge(item);
        AirportContext.context().getBroker().executeQuery(delete);
    }

    /** The articles as the home page shows them: each image is the asset's thumbnail in the given format. */
    public Object prepareNewsItemsForWeb(List<NewsItem> items, String imageFormat) {
        for (NewsItem item : items) {
            // An asset id of 0 or less means the article has no image, and its image is left
            // unchanged.
            if (item.getAssetId() > 0) {
                // For example, asset 42 with format "2" gives
                // "DocumentInspectorControl/42/thumb_f2".
                item.setImage("DocumentInspectorControl/" + item.getAssetId() + "/thumb_f" + imageFormat);
            }
        }
        // Returns the same list it was given, with items changed in place.
        return items;
    }

    /**
     * Binds six values in the order header, body, summary, author, assetId, publicationDate (as
     * milliseconds). This order matches the column lists of both the INSERT and the UPDATE, and
     * the UPDATE then adds the id for its WHERE.
     */
    private static void addFields(StatementBundle statement, NewsItem item) {
        statement.addValue(item.getHeader());
        statement.addValue(item.getBody());
        statement.addValue(item.getSummary());
        statement.addValue(item.getAuthor());
        statement.addValue(item.getAssetId());
        statement.addValue(item.getPublicationDate().getTime());
    }

    /** Replaces the rows of the roles that may read the article. */
    private static StatementBundle accessStatements(NewsItem item) {
        // Deleting first makes the result replace the stored readers instead of adding to them. An
        // empty access list therefore leaves the article with no readers, and getNewsItems then
        // never returns it.
        StatementBundle statements = new StatementBundle("DELETE FROM NewsItemAccess WHERE newsId=?");
        statements.addValue(item.getId());
        for (String role : item.getAccessList().keySet()) {
            StatementBundle insert = new StatementBundle("INSERT INTO NewsItemAccess (newsId, role) VALUES (?, ?)");
            insert.addValue(item.getId());
            insert.addValue(role);
            statements.merge(insert);
        }
        return statements;
    }

    private static NewsItem read(RowSet rows) {
        // Numeric columns are read through Number, so any numeric type the row set returns
        // converts to int or long.
        NewsItem item = new NewsItem(((Number) rows.getElement("id")).intValue(),
                new Date(((Number) rows.getElement("created")).longValue()));
        item.setHeader((String) rows.getElement("header"));
        item.setBody((String) rows.getElement("body"));
        item.setSummary((String) rows.getElement("summary"));
        item.setAuthor((String) rows.getElement("author"));
        item.setAssetId(((Number) rows.getElement("assetId")).intValue());
        item.setPublicationDate(new Date(((Number) rows.getElement("publicationDate")).longValue()));
        return item;
    }
}
