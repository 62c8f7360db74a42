/*
 * Runs Insert.insertFiles on its own thread with a parameter map and file list set beforehand,
 * then passes the current Monitor to MonitorEventProcessor.
 */
package se.c2.web.uploadselection.uploadcontrol;

import java.util.List;
import java.util.Map;

import se.c2.monitoring.Monitor;
import se.c2.monitoring.MonitorEventProcessor;
import se.c2.web.uploadselection.FileInfo;

public class InsertThread extends Thread {

    private Map<String,String[]> currentParameters = null;
	private List<FileInfo> filesToInsert = null;    

    public void setFilesToInsert(List<FileInfo> filesToInsert) {
        this.filesToInsert = filesToInsert;
    }

    public void setCurrentParameters(Map<String,String[]> currentParameters) {
        this.currentParameters = currentParameters;
    }
    
    /**
     * The setters must be called before start(). Insert swallows failures, so the monitor step
     * runs even when the insert failed.
     */
    @Override
    public void run() {
        Insert insert = new Insert();
        insert.insertFiles(currentParameters, filesToInsert);
        MonitorEventProcessor.process(Monitor.getMonitor());
    }

}
