package se.c2.web.uploadselection.uploadcontrol;

import javax.servlet.http.HttpServletRequest;

/**
 * Runs Insert.moveFiles off the calling thread. setServletRequest must be called before start().
 */
public class MoveThread extends Thread {

    private HttpServletRequest request = null;

    public void setServletRequest(HttpServletRequest req) {
        this.request = req;
    }
    
    @Override
    public void run() {
    	Insert.moveFiles(this.request);
    }

}
