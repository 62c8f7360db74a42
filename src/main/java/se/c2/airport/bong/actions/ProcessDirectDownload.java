/*
 * Streams the assets stored in the session under "downloadableAssets" to the browser as one zip
 * archive, and records a download statistic for each file written. process works out the user's
 * login, user-session id and e-mail, collects the formats ticked in the request, sets the zip
 * headers and hands everything to sendZipFile. sendZipFile picks the formats for each asset,
 * builds a folder and a non-clashing file name for each, and calls addToZipFile to copy the bytes.
 * storeDownloadStatistics is called only when that copy returns true. Failures while building the
 * archive reach process as an IllegalStateException and lead to the "error" forward.
 */
package se.c2.airport.bong.actions;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.selfidentifieduser.SelfIdentifiedUser;
import se.c2.business.entity.user.usersession.UserSession;
import se.c2.business.order.DownloadStatistics;
import se.c2.business.results.AssetSet;
import se.c2.business.util.BusinessConstants;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class ProcessDirectDownload extends EngineAction
{
    
    private static final Logger logger = LoggerFactory.getLogger(ProcessDirectDownload.class);

    public ProcessDirectDownload()
    {
    }

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        HttpSession session = request.getSession();
        AssetSet assets = (AssetSet) session.getAttribute("downloadableAssets");

        // The allowed format codes come from the resource key DirectDownload/Formats as a
        // comma-separated list. Their order here sets the order in which formats are tried for
        // each asset.
        String[] formatsArray = RM.getString("DirectDownload", "Formats", "", "en").split(",");

        String login = null;
        String userSession = "";
        String email = "";
        
        // login and userSession always come from the current Session. email is filled below from
        // one of two sources and stays empty if neither yields a value.
        User user = Session.getSession().getUser();
        
        login = user.getLogin();
        userSession = Session.getSession().getUserSessionID();
        
        // Are we a self identified user?
        if (user.getSelfIdentifiedUser() == 1)
        {
            // The same params map is reused: first its "id" holds the user-session id to find the
            // UserSession, then it is overwritten with the self-identified user id stored on that
            // session. If either lookup returns null, email keeps its empty value.
            Map<String, String> params = new HashMap<>();
            params.put("id", userSession);
            UserSession usObject = AirportContext.context().getUserSessionManager().retrieveUserSession(new UserSession(), params);
            if (usObject != null)
            {
                params.put("id", usObject.getSelfIdentifiedUser());
                SelfIdentifiedUser suObject = new SelfIdentifiedUser();
                suObject = AirportContext.context().getSelfIdentifiedUserManager().retrieveUser(suObject, params);
                if (suObject != null)
                {
                    if (suObject.getEmail() != null)
                    {
                        // email is still empty here, so any non-empty stored address is copied and
                        // an empty one leaves it empty.
                        if (!suObject.getEmail().equals(email))
                        {
                            email = suObject.getEmail();
                        }
                    }
                }
            }
        }
        else
        {
            email = user.getEmail();
        }

        // A format is included when a request parameter named "format" plus its code is present,
        // whatever its value. For example, with formats "1,5" and only format5 sent, the list is
        // [5].
        ArrayList<String> orderedFormats = new ArrayList<>();
        
        for (String format : formatsArray)
            if (request.getParameter("format" + format) != null)
                orderedFormats.add(format);

        try
        {
            Random r = new Random();
            // Random base-36 text becomes the download's file name, so the name carries nothing
            // from the assets.
            String randomFileName = Long.toString(Math.abs(r.nextLong()), 36);
            response.setContentType("application/zip");
            response.setHeader("Content-Disposition", "attachment;filename=\"" + randomFileName + ".zip\""); // Set the file name

            // The zip goes straight to the response stream, which is why process returns null on
            // success instead of a forward.
            sendZipFile(assets, response, orderedFormats, response.getOutputStream(), login, userSession, email);
            
            
        }
        catch(Exception e)
        {
            logger.error("Error encountered in downloading zip file.", e);
            request.setAttribute("errorMsg", "Error encountered in downloading zip file.");
            return mapping.findForward("error");
        }
        //Return null since everything is done
        return null;
    }
    
    
    /**
     * 
     * @param assets
     * @param response
     * @param orderedFormats
     * @param servletOutputStrem 
     */
    public void sendZipFile(AssetSet assets, HttpServletResponse response, ArrayList<String> orderedFormats, ServletOutputStream servletOutputStrem, String login, String userSession, String email)
    {
        String name = "";
        String path = "";
        
        // Closing this stream at the end of the try block finishes the archive, and it also closes
        // the servlet stream it wraps.
        try(ZipArchiveOutputStream outs = new ZipArchiveOutputStream(servletOutputStrem))
        {
            // Set the UTF-8 charset for fileName
            outs.setEncoding("UTF-8");

            // Holds, for each format code, the base names already used in that format's folder.
            // getValidName reads and updates it, so two assets with the same name in one folder
            // become e.g. "photo.jpg" and "photo_2.jpg".
            Map<String, Map<String,Boolean>> formatAndNamesMap = new HashMap<>();
            // Assets of the PICTURE family get one entry per requested format. Every other family
            // gets a single entry of format "5" in the folder "original".
            for(Asset asset : assets)
                if(asset.getFamily().getName().equals("PICTURE"))
                {
                    // Add unique filenames for different file formats
                    ArrayList<String> formats = new ArrayList<>(orderedFormats);

                    String originalOnly = asset.getCustomFieldValue(BusinessConstants.ORIGINAL_FORMAT_ONLY);

                    // if the image is set to be downloaded only by original, it will be downloaded only in full format
                    if("0".equals(originalOnly))
                    {
                        // Only the per-asset copy is cleared, so orderedFormats stays intact for
                        // later assets. Such an asset gets format "5" even if that format was not
                        // requested.
                        formats.clear();
                        formats.add("5");
                    }

                    for(String format : formats)
                    {
                        path = asset.getRealPath(format);
                        // If no name can be built for this format, the format is skipped for this
                        // asset, with no zip entry and no statistic.
                        try
                        {
                            name = asset.getCorrectName(format);
                        }
                        catch (Exception e)
                        {
                            continue;
                        }

                        // The zip folder is the GraphicOptions label for the format, or the format
                        // code itself when no label is configured.
                        String folderName = RM.getString("GraphicOptions", format + ".LABEL");
                        if(folderName == null || folderName.isEmpty())
                            folderName = format;

                        Map<String,Boolean> names;
                        if(!formatAndNamesMap.containsKey(format))
                        {
                            names = new HashMap<>();
                            formatAndNamesMap.put(format, names);
                        }
                        else
                            names = formatAndNamesMap.get(format);

                        // The extension is stripped and re-added, so uniqueness is checked on the
                        // base name within this format's folder only.
                        name = getValidName(names, name);

                        //Store DownLoad Statistics
                        if (addToZipFile(path, folderName,  name, outs, response))
                            storeDownloadStatistics(asset.getAssetId(), format, login, userSession, email);
                    }
                }
                else
                {
                    // Non-picture entries do not pass through getValidName, so their names go into
                    // "original" as returned by getCorrectName.
                    path = asset.getRealPath("5");
                    name = asset.getCorrectName();

                    //Store DownLoad Statistics
                    if (addToZipFile(path, "original",  name, outs, response))
                        storeDownloadStatistics(asset.getAssetId(), "5", login, userSession, email);
                }
                
        } catch (Exception e)
        {
            // Any failure, including one while closing the archive, is wrapped so that process can
            // log it and forward to "error".
            throw new IllegalStateException("Encountered an Error while building zip file", e);
        }
    }

    private void storeDownloadStatistics(int assetId, String format, String login, String userSession, String email)
    {
        if(login != null) // only registered users could make downloads then
        {
            DownloadStatistics ds;
            // email must be non-null here. An empty string selects the constructor without an
            // e-mail; any other value is stored with the record.
            if (email.length() == 0)
            {
                ds = new DownloadStatistics(assetId, format, "", login, userSession);
            } else
            {
                ds = new DownloadStatistics(assetId, format, "", login, userSession, email);
            }
            ds.store();
        }
    }
    
    /**
     * This will add files to the zipped File
     * @param pathOfFileToAdd 
     */
    public boolean addToZipFile(String pathOfFileToAdd, String subdirectory, String newName, OutputStream outs, HttpServletResponse response)
    {
        // The copy buffer is sized to the response buffer. outs must be an ArchiveOutputStream,
        // because entries are opened and closed through a cast.
        int bufSize = response.getBufferSize();
        byte[] buffer = new byte[bufSize];
        
        try(FileInputStream fis = new FileInputStream(pathOfFileToAdd))
        {
            String subDirAndFileName;
            // An empty subdirectory puts the entry at the archive root; otherwise the entry name
            // is folder/name, e.g. "original/photo.jpg".
            if(subdirectory.isEmpty())
                subDirAndFileName = newName;
            else
                subDirAndFileName = subdirectory + "/" + newName;

            ZipArchiveEntry entry = new ZipArchiveEntry(subDirAndFileName);
            ((ArchiveOutputStream) outs).putArchiveEntry(entry);

            
            int offset;
            
            // Copies full-buffer chunks while available() reports at least a buffer's worth, then
            // reads the rest once. For example, an 8192-byte buffer and a 20000-byte file give
            // writes of 8192, 8192 and 3616.
            while(fis.available() >= bufSize)
            {
                outs.write(buffer, 0, fis.read(buffer));
            }

            if (fis.available() > 0)
            {
                offset = fis.read(buffer);
                outs.write(buffer, 0, offset);
            }

            ((ArchiveOutputStream) outs).closeArchiveEntry();
            // true tells sendZipFile the entry was written, so it may record the statistic. Any
            // exception is logged and returned as false, and the archive goes on with the next
            // file.
            return true;
        }catch(Exception e)
        {
            logger.error("Encountered an error while adding " + pathOfFileToAdd + " to zipped file", e);
            return false;
        }
        
    }
    
    /**
     * Returns a name not yet used in the given per-folder map and marks it there as used.
     */
    private String getValidName(Map<String,Boolean> names, String name)
    {
        boolean end = false;
        int i = 2;
        // Splits at the last dot: "photo.v2.jpg" gives base "photo.v2" and extension "jpg". With
        // no dot, the whole name is the base and no extension is added back.
        int idx = name.lastIndexOf(".");
        String ext = "";
        if (idx == -1) 
            idx = name.length();
        else
            ext = name.substring(idx + 1);

        name = name.substring(0, idx);

        String nameAux = name;
        // Tries the base name, then base_2, base_3 and so on, until one is not in the map. For
        // example, with "photo" and "photo_2" taken, "photo.jpg" becomes "photo_3.jpg".
        while(!end)
        {
            if(names.get(name) == null)
            {
                names.put(name, true);
                end = true;
            }
            else
                name = nameAux + "_" + i++;
        }

        if("".equals(ext))
            return name;
        
        return name + "." + ext;
    }
}
