/*
 * Holds a publication's asset set and turns it into the statements that rewrite the publication's
 * PublicationAsset rows.
 */
package se.c2.business.publication;

import se.c2.business.entity.asset.Asset;
import se.c2.business.results.AssetSet;
import se.c2.data.access.StatementBundle;
import se.c2.data.access.Storable;

/**
 * The assets of a publication; storing it replaces the publication's rows in PublicationAsset.
 */
public class AssetSetPublication implements Storable {

    private final Publication publication;
    private AssetSet assetSet = new AssetSet();

    AssetSetPublication(Publication publication) {
        this.publication = publication;
    }

    public AssetSet getAssetSet() {
        return assetSet;
    }

    void setAssetSet(AssetSet assetSet) {
        this.assetSet = assetSet;
    }

    @Override
    public StatementBundle save() {
        // Returns the statements without running them; the caller runs them. The delete comes
        // first, so saving twice leaves no duplicate rows, and an empty set only clears the rows.
        StatementBundle statements = new StatementBundle("DELETE FROM PublicationAsset WHERE publicationId=?");
        statements.addValue(publication.getPublicationId());
        for (Asset asset : assetSet) {
            StatementBundle insert = new StatementBundle("INSERT INTO PublicationAsset (publicationId, assetId) VALUES (?, ?)");
            // The id is read from the publication at save time, so a changed publication id takes
            // effect.
            insert.addValue(publication.getPublicationId());
            insert.addValue(asset.getAssetId());
            statements.merge(insert);
        }
        return statements;
    }
}
