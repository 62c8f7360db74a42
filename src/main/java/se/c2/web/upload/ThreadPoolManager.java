/*
 * Keeps one static fixed-size thread pool for the upload package and, as a servlet, reports the
 * pool's state to a JSP page. getExecutor and init each create the pool if it is missing; destroy
 * shuts it down and waits until queued tasks finish.
 */
package se.c2.web.upload;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A threadpool manager
 *
 */
@Singleton
public class ThreadPoolManager extends HttpServlet {
	
	/**
	 * Both the pool creation and the "max" value shown on the status page use this size.
	 */
	private static final int THREADPOOL_SIZE = 5;
	
	/**
	 * We want only 1 threadpool
	 */
	private static ThreadPoolExecutor executor;
	
	private final static Logger logger = LoggerFactory.getLogger(ThreadPoolManager.class.getName());
	
	public static ExecutorService getExecutor()	{	
		// A pool that is shut down but still running its tasks is returned as it is; a new pool is
		// made only once the old one has terminated.
		if (executor == null || executor.isTerminated())
			executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(THREADPOOL_SIZE);
		return executor;
	}
	

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		// The active count is read once, so "isRunning" and "working" agree with each other.
		int active = executor.getActiveCount();
		req.setAttribute("total", executor.getCompletedTaskCount());
		req.setAttribute("isRunning", active > 0);
		req.setAttribute("threads", executor.getQueue());
		req.setAttribute("working", active);
		req.setAttribute("max", THREADPOOL_SIZE);
		
		req.getRequestDispatcher("/jsp/threadPool/ThreadPool.jsp").forward(req, res);
	}

	
	@Override
	public void init()	{
			// Keeps a running pool that getExecutor created before the servlet was initialised.
			if (executor == null || executor.isShutdown())
				executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(THREADPOOL_SIZE);
	}
	
	@Override
	public void destroy()
	{
		// After shutdown, queued tasks still run, but no new tasks are accepted. The wait is done
		// in 60-second steps, with one log line per minute, until termination; an interrupt ends
		// the wait early.
		executor.shutdown();
		int minute = 0;
		try
		{
			while(executor.awaitTermination(60, TimeUnit.SECONDS) == false)
			{
				logger.info("Waited " + (++minute) + " minutes for executor shutdown");				
			}
		}
		catch (InterruptedException ex)
		{
			logger.error("Couldn't wait for termination of executor!", ex);
		}
	}
	
	
	public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
		doGet(req, res);
	}
}
