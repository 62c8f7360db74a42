package se.c2.business.messaging;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The task queues: every task goes to one worker thread in this process, which runs them in turn.
 */
public final class QueueManager {

    private static final Logger logger = LoggerFactory.getLogger(QueueManager.class);
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "queue-worker");
        thread.setDaemon(true);
        return thread;
    });

    private QueueManager() {
    }

    /** Queues the task; priority and delivery mode are a broker's and not used here. */
    public static void send(String queue, Runnable task, int priority, int deliveryMode) {
        logger.debug("Task {} queued on {}", task, queue);
        WORKER.execute(task);
    }
}
