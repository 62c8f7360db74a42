package se.c2.business.asynchronicservices.task;

import se.c2.business.entity.asset.Asset;
import se.c2.business.messaging.MessagingFacade;

/**
 * Makes an asset's renditions anew from its stored original: queues its thumbnail task. The
 * client, formats, language and source format are those of the thread that queues it (the
 * original, "5").
 */
public class UpdateAssets {

    private final int assetId;
    private final String user;

    public UpdateAssets(String assetId, String clientName, String formats, String user, String language, String sourceFormat) {
        this.assetId = Integer.parseInt(assetId);
        this.user = user;
    }

    public void update() {
        MessagingFacade.sendThumbnailTask(new Asset(assetId), user);
    }
}
