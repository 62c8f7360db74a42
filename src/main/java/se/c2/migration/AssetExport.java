/*
 * Runs an export over a set of assets. The constructor lowers log levels, registers the
 * environment, installs the connection pool and logs in, so an instance must exist before process
 * is called. process searches with the processor's filters and submits the Runnable each asset
 * yields to a thread pool.
 */
package se.c2.migration;

import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import se.c2.business.entity.asset.Asset;
import se.c2.business.results.AssetSet;
import se.c2.business.search.Search;
import se.c2.business.search.SearchFacade;
import se.c2.data.access.DatabaseContext;
import se.c2.data.implementation.ConnectionManager;
import se.c2.data.implementation.ServiceConnectionManager;
import se.c2.engine.Engine;
import se.c2.util.Environments;

public class AssetExport {

  public AssetExport(
      final Environments environment,
      final String username,
      final String password)
      throws SQLException {
    AirportUtils.setDefaultLogLevelToWarn();
    environment.register();
    ConnectionManager.setDataSource(ServiceConnectionManager.getConnectionPool(environment.getClient(),
        DatabaseContext.getApplicationDatabaseContext()));
    Engine.login(environment.getClient(), username, password);
  }

  public void process(final AssetExportProcessor processor) throws InterruptedException {
    final Search searchFacade = new SearchFacade().createSearch(processor.filters(), "Asset");
    final AssetSet assets = searchFacade.getAssets();
    System.out.println("Processing " + assets.size() + " assets.");
    // The pool size equals the available processor count; with 8 processors, 8 asset tasks run at
    // once.
    ExecutorService es = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    for (final Asset asset : assets.getAssets()) {
      es.execute(processor.process(asset));
    }
    // shutdown lets queued tasks finish. awaitTermination waits at most five minutes and its
    // result is ignored, so process can return while tasks are still running.
    es.shutdown();
    es.awaitTermination(5, TimeUnit.MINUTES);
  }
}
