/*
 * Inserts uploaded files and moves selected assets for the current user session. insertFiles
 * passes the parameter map and file list to UploadFacade.insertFiles. moveFiles rebuilds the
 * parameters from a request, resolves the selected assets, moves them for the target user and then
 * sends two mails. Both methods look the session up through Session.getSession() and print
 * failures instead of throwing them, so a caller never sees an error.
 */
package se.c2.web.uploadselection.uploadcontrol;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import se.c2.business.entity.user.Session;
import se.c2.business.mail.MailFacade;
import se.c2.business.upload.UploadFacade;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.web.uploadselection.FileInfo;

class Insert {

    /**
     * If the session lookup fails, the trace is printed and the facade is still built, with a null
     * session.
     */
    void insertFiles(Map<String, String[]> currentParameters, List<FileInfo> filesToInsert) {
        Session session = null;
        try {
            session = Session.getSession();
        } catch (FatalSessionException | ExpiredSessionException sesException) {
            sesException.printStackTrace();
        }
        UploadFacade uploadFacade = new UploadFacade(session);
        doInsert(currentParameters, uploadFacade, filesToInsert);
    }
    
    /**
     * Any exception from the facade ends here, so the insert fails quietly apart from the printed
     * trace.
     */
    private void doInsert(Map<String, String[]> currentParameters, 
            UploadFacade uploadFacade, List<FileInfo> filesToInsert) {
        try {
            uploadFacade.insertFiles(filesToInsert, currentParameters);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
    
    /**
     * Each step returns early when it fails, so the mails at the end go out only after the assets
     * were resolved and moved.
     */
    static void moveFiles(ServletRequest request) {
        Session session = null;
        try {
            session = Session.getSession();
        } catch (FatalSessionException | ExpiredSessionException sesException) {
            sesException.printStackTrace();
            return;
        }
        UploadFacade uploadFacade = new UploadFacade(session);
        // The request must be an HttpServletRequest, or this cast throws ClassCastException.
        Map<String, String[]> temp = RequestParametersConvertor.loadAllParameters((HttpServletRequest) request);
        Map<String, String> parameters = RequestParametersConvertor.convertFromMapWithArray(temp);
        List<FileInfo> assets = null;
        try {
            assets = UploadFacade.getSelectedAssetsAndFormats(parameters);
        } catch (Exception er) {
            er.printStackTrace();
            return;
        }
        String user = request.getParameter("user");
        String message = request.getParameter("message");
        
        try {
            assets = uploadFacade.moveSelectedAssets(assets, user);
        } catch (Exception err) {
            err.printStackTrace();
            return;
        }
        MailFacade mailFacade = new MailFacade(session);
        // The same mail call is made twice, first with false and then with true, each time passing
        // the session user's name, the target user and the message.
        mailFacade.noRightsForUploadEmail(false, assets, session.getUser().getName(),user, message);
        mailFacade.noRightsForUploadEmail(true, assets, session.getUser().getName(),user, message);
    }


}
