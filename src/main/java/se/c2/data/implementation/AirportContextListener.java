/*
 * Ties the database connection pool to the web application lifecycle. At startup it loads the jTDS
 * driver, checks that it accepts the configured URL, and then sets up the pool if none is running.
 * At shutdown it first closes the pool and then deregisters every JDBC driver from DriverManager.
 */
package se.c2.data.implementation;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.data.access.DatabaseContext;

/**
 * This class initializes the database and available resources required for application deployment and execution.
 */
public class AirportContextListener implements ServletContextListener
{
 private static final Logger logger = LoggerFactory.getLogger(AirportContextListener.class);

 public void contextInitialized(ServletContextEvent sce)
 {
  logger.info("initializing airport.");
  initializeConnectionPool();
 }

 public void contextDestroyed(ServletContextEvent sce)
 {
  logger.info("shutting down airport.");
  shutdownConnectionPool();
  unregisterDrivers();
 }

 private void initializeConnectionPool()
 {
  DatabaseContext databaseContext = DatabaseContext.getApplicationDatabaseContext();
  try
  {
   registerDrivers("net.sourceforge.jtds.jdbc.Driver", databaseContext.getJtdsConnectionUrl());
  }
  catch (Exception ex)
  {
   // A failed driver check is only logged, so pool configuration is still attempted.
   logger.error("", ex);
  }

  if (!ConnectionManager.isAlive())
  {
   ConnectionManager.configureConnectionPool("net.sourceforge.jtds.jdbc.Driver", databaseContext);
  }
 }

 private void shutdownConnectionPool()
 {
  // Closes the pool before deregisterDrivers runs, so connections are released while the driver is
  // still registered.
  if (ConnectionManager.isAlive())
  {
   ConnectionManager.shutdown();
  }
 }

 private void unregisterDrivers()
 {
  Enumeration<Driver> drivers = DriverManager.getDrivers();
  while (drivers.hasMoreElements())
  {
   Driver driver = drivers.nextElement();
   try
   {
    // A failed deregistration is logged and the loop moves on to the next driver.
    DriverManager.deregisterDriver(driver);
   }
   catch (SQLException e)
   {
    logger.error("", e);
   }
  }
 }

 private void registerDrivers(String driverClass, String url) throws ClassNotFoundException, SQLException
 {
  // Loading the class registers the driver. getDriver throws SQLException when no registered
  // driver accepts the URL.
  Class.forName(driverClass);
  DriverManager.getDriver(url);
 }
}
