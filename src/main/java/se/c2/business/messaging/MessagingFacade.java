package se.c2.business.messaging;

import java.io.File;
import java.util.List;
import java.util.Map;

import se.c2.AirportContext;
import se.c2.business.asynchronicservices.task.ThumbnailTask;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.order.OrderFacade;
import se.c2.business.upload.SyncFileUploadControl;
import se.c2.util.resources.RM;

/**
 * Sends tasks to the queues named in the QueueSettings bundle.
 */
public class MessagingFacade {

    /** Queues the thumbnails of the assets the insert made. */
    public static void sendThumbnailTask(SyncFileUploadControl control, Session session, Map<String, String[]> parameters) {
        for (Asset asset : control.getAssetSet()) {
            sendThumbnailTask(asset, session.getLogin());
        }
    }

    /** Queues the thumbnail of the inserted asset. */
    public static void sendThumbnailTask(Asset asset, String insertedBy) {
        ThumbnailTask task = new ThumbnailTask(new File(asset.getRealPath("5")).getName());
        task.setApplicationPath(RM.getApplicationPath());
        task.setLocale(RM.getLocale());
        task.setInsertedBy(insertedBy);
        task.setAssetId(asset.getAssetId());
        task.setApplicationName(RM.getClientName());
        QueueManager.send(RM.getString("QueueSettings", "messaging.UploadQueue.name"), task, 4, 3);
    }

    /** Queues the task on the queue. */
    public static void sendTask(ThumbnailTask task, String queue, int priority) {
        task.setApplicationName(RM.getClientName());
        QueueManager.send(queue, task, priority, 3);
    }

    /** Queues the packing of the order's zip, in this thread's client and language. */
    public void sendOrder(List<Map<String, String>> assets, Integer orderId, String orderType) {
        String client = RM.getClientName();
        String language = RM.getLanguage();
        QueueManager.send(RM.getString("QueueSettings", "messaging.OrderQueue.name"), () -> {
            RM.register(client, language);
            new OrderFacade().packageOrder(orderId);
        }, 4, 3);
    }

    /** Queues the packing of the publication's zip, in this thread's client and language. */
    public void sendPublication(Integer publicationId) {
        String client = RM.getClientName();
        String language = RM.getLanguage();
        QueueManager.send(RM.getString("QueueSettings", "messaging.PublicationQueue.name"), () -> {
            RM.register(client, language);
            AirportContext.context().getPublicationManager().packagePublication(publicationId);
        }, 4, 3);
    }
}
