/*
 * Configures Guice servlet routing for the web application. When a servlet context is available,
 * it installs a request encoding filter and the dispatch-wrapping filter, then maps URL patterns
 * to servlets. Several servlets are bound as singletons or eager singletons, matching Guice
 * servlet's rule that served servlets be singleton-scoped. The storage download servlet receives
 * init parameters computed from the client's Settings resources at configuration time.
 */
package se.c2.inject;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Singleton;
import com.google.inject.servlet.ServletModule;

import de.laures.cewolf.CewolfRenderer;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;

import org.apache.struts.action.ActionServlet;

import se.c2.StorageDownloadServlet;
import se.c2.folder.Folders;
import se.c2.selection.Selections;
import se.c2.web.bucket.BucketControl;
import se.c2.web.contentProvider.actions.RequestPublishImageServlet;
import se.c2.web.directdownload.directdownloadcontrol.DirectDownloadAssetsControl;
import se.c2.web.imaging.actions.ZoomifyPostServlet;
import se.c2.web.imaging.actions.ZoomifyServlet;
import se.c2.web.order.ordercontrol.DownloadOrderControl;
import se.c2.web.order.ordercontrol.OriginalAssetControl;
import se.c2.web.order.servlet.OrderDownloadServlet;
import se.c2.web.searchresultspage.searchresultscontrol.DocumentInspectorControl;
import se.c2.web.servlet.PieChartGeneratorServlet;
import se.c2.web.servlet.RequestAutoComplete;
import se.c2.web.servlet.RequestImagePath;
import se.c2.web.statistics.util.ShowStatisticsReport;
import se.c2.web.upload.ThreadPoolManager;
import se.c2.web.upload.UploadServlet;
import se.c2.web.util.OpenPDFFile;
import se.c2.web.util.UTF8CharacterEncoding;
import se.c2.web.util.Utilities;
import se.c2.util.resources.RM;

public class InjectModule extends ServletModule{
    @Override
    protected void configureServlets() {

        ServletContext sc = getServletContext();
        // With no servlet context this module registers neither filters nor servlets.
        if ( sc != null ) {
            // Guice servlet runs filters in declaration order, so the encoding filter sees each
            // request before GuiceDispatchFilter wraps it.
            filter("/*").through(UTF8CharacterEncoding.class);
            // Uses the same two patterns as the ActionServlet mapping below, so every request that
            // reaches the Struts servlet carries the dispatcher wrapper.
            filter("/*.do","*.do").through(GuiceDispatchFilter.class);
            injectServlets();
            
            
        }
    }
    
 
   
    private void injectServlets() {
            serve("/uploadServlet").with ( UploadServlet.class );
            serve("/selection/*").with(Selections.class);
            serve("/folder/*").with(Folders.class);
            
            
            
            // Eager singleton means the Struts servlet is created when the injector starts rather
            // than on its first request.
            bind(ActionServlet.class).asEagerSingleton();
            serve("/*.do","*.do").with(ActionServlet.class);

            serve("/OpenPDFFile/*").with(OpenPDFFile.class);
            // the order servlets read their arguments from the path info; the direct download
            // action forwards to /<client>/servlet/DirectDownloadAssetsControl
            serve("/DownloadOrderControl/*").with(DownloadOrderControl.class);
            // The second pattern embeds the client name derived from the web application's real
            // path, so this mapping differs per deployment directory.
            serve("/DirectDownloadAssetsControl", "/" + Utilities.getClientName(getServletContext().getRealPath(""))
                    + "/servlet/DirectDownloadAssetsControl").with(DirectDownloadAssetsControl.class);
            serve("/OriginalAssetControl/*").with(OriginalAssetControl.class);
            bind(OrderDownloadServlet.class).in(Singleton.class);
            serve("/orderDownload/*").with(OrderDownloadServlet.class);
            bind(StorageDownloadServlet.class).in(Singleton.class);
            // The init parameter map is built once, while the module is configured, and not per
            // request.
            serve("/storageDownload/*").with(StorageDownloadServlet.class, storageDownloadParameters());
            serve("/DocumentInspectorControl/*").with(DocumentInspectorControl.class);
            serve("/BucketControl").with(BucketControl.class);
            // the folder tree's bucket, one level down: its scripts open pages as "../x.do"
            serve("/servlet/BucketControl").with(BucketControl.class);
            serve("/ShowStatisticsReport").with(ShowStatisticsReport.class);
            serve("/ZoomifyServlet").with(ZoomifyServlet.class);
            bind(ZoomifyPostServlet.class).asEagerSingleton();
            serve("/ZoomifyPostServlet").with(ZoomifyPostServlet.class);
            serve("/RequestPublishImage/*").with(RequestPublishImageServlet.class);
            serve("/PieChartGeneratorServlet").with(PieChartGeneratorServlet.class);  
            
            // Eager binding makes the chart renderer instantiate at injector startup.
            bind(CewolfRenderer.class).asEagerSingleton();
            serve("/cewolf").with(CewolfRenderer.class);
            
            serve("/threadPoolStatus").with(ThreadPoolManager.class);
            
            serve("/RequestImagePath").with(RequestImagePath.class);
            serve("/RequestAutoComplete").with(RequestAutoComplete.class);

  
  }
    


    /**
     * StorageDownloadServlet's init parameters from Settings: storageDownload.key (Base64; a new key
     * for each start when empty) and storageDownload.baseDirPath; the servlet path is the context's.
     */
    private Map<String, String> storageDownloadParameters() {
        // The client's resources must be registered before the Settings lookups below can resolve.
        RM.register(Utilities.getClientName(getServletContext().getRealPath("")));
        String key = RM.getString("Settings", "storageDownload.key");
        try {
            // An empty configured key produces a freshly generated AES key, so the key then
            // changes on every application start.
            key = key.isEmpty() ? StorageDownloadServlet.generateKey("AES") : key;
        } catch (NoSuchAlgorithmException e) {
            // configureServlets cannot throw checked exceptions, so a missing AES provider is
            // rethrown unchecked and makes injector creation fail.
            throw new IllegalStateException(e);
        }
        // A relative baseDirPath is resolved against the process working directory. For example,
        // the default "target/data/storage" under /srv becomes /srv/target/data/storage.
        return ImmutableMap.of("key", key,
                "baseDirPath", new File(RM.getString("Settings", "storageDownload.baseDirPath", "target/data/storage")).getAbsolutePath(),
                "servletPath", getServletContext().getContextPath() + "/storageDownload");
    }

    /**
     * Any NamingException, including a name that is not bound, is reported as false rather than
     * propagated.
     */
    public boolean contextExists(InitialContext ic, String context) {
        try{
            return ic.lookup(context) != null;
        } catch (NamingException ex){
            return false;
        }
    }
    
    
    
   
}
