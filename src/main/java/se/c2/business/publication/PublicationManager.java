package se.c2.business.publication;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.publication.FatalPublicationException;

/**
 * Reads publications from the Publication table.
 */
public class PublicationManager {

    /** The publication with this id; sessionId, when given, must be the one that created it. */
    public Publication getPublication(Integer publicationId, Integer sessionId) throws FatalPublicationException {
        StatementBundle query = new StatementBundle("SELECT publicationId, infoUser FROM Publication"
                + " WHERE publicationId=?" + (sessionId == null ? "" : " AND sessionId=?"));
        query.addValue(publicationId);
        if (sessionId != null) {
            query.addValue(sessionId);
        }
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        if (!rows.hasNext()) {
            throw new FatalPublicationException("unknownPublication");
        }
        return new Publication(publicationId,
                AirportContext.context().getUserManager().getUser((String) rows.getElement("infoUser")));
    }
}
