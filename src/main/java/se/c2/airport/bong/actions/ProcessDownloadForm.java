/*
 * Sends a notification e-mail naming the downloaded file(s) and the name, magazine and e-mail
 * entered in the request, then forwards to "success". The multidownload parameter chooses where
 * the file names come from. "yes" lists every asset in the session attribute "downloadableAssets",
 * the same attribute ProcessDirectDownload streams. Any other value looks up one asset by the
 * assetId parameter.
 */
package se.c2.airport.bong.actions;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.mail.Mail;
import se.c2.business.results.AssetSet;
import se.c2.web.actions.EngineAction;

public class ProcessDownloadForm extends EngineAction
{

    private static Logger logger = LoggerFactory.getLogger(ProcessDownloadForm.class);

    public ProcessDownloadForm()
    {
    }

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        HttpSession session = request.getSession();
        String multiDownload = request.getParameter("multidownload");
        int assetId;
        String message = "";
        String magazine = request.getParameter("magazine");
        String name = request.getParameter("name");
        String email = request.getParameter("email");
        Asset oneAsset;

        try
        {
            Mail eMail = new Mail();
            eMail.setFrom("system@mediabank.example");
            eMail.addTo("advert@brand.example");
            eMail.setSubject("Direct Download from Media Bank");
            
            message = "Hello,\n";
            message += "The following file(s) has been downloaded from Example Brand Media Bank:\n\n";
            // multidownload must be present, and the comparison is case-sensitive, so only
            // lower-case "yes" lists the session's assets.
            if (multiDownload.equals("yes"))
            {
                AssetSet multipleAssets = (AssetSet)session.getAttribute("downloadableAssets");
                for (Asset asset : multipleAssets)
                {
                    message += asset.getCorrectName() + "\n";
                }
            }
            else
            {
                // assetId must parse as an int. A NumberFormatException is not caught here and
                // leaves process before any mail is sent.
                assetId = Integer.parseInt(request.getParameter("assetId"));
                oneAsset = AirportContext.context().getAssetManager().getAsset(assetId);
                message += oneAsset.getCorrectName() + "\n";
            }

            message += "\nThe file(s) were downloaded by:\n\n";
            // The submitted values are written as given, so a missing parameter appears as "null"
            // in the message.
            message += name + "\n";
            message += magazine  + "\n";
            message += email + "\n\n";
            message += "/Example Brand Media Bank";
                
            eMail.setMessage(message);
            eMail.setSender("system@mediabank.example");

            eMail.send();
        } catch (javax.mail.MessagingException ioe)
        {
            // Only mail failures are caught. They are printed to standard output, and the user is
            // still forwarded to "success".
            System.out.println("ReviewGenerationControl::sendEMails " + ioe.getMessage());
        }
        
        return mapping.findForward("success");
    }
    
}
