package se.c2.inject;

import com.google.inject.servlet.ServletModule;

import de.laures.cewolf.CewolfRenderer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;

import org.apache.struts.action.ActionServlet;

import se.c2.folder.Folders;
import se.c2.selection.Selections;
import se.c2.web.bucket.BucketControl;
import se.c2.web.contentProvider.actions.RequestPublishImageServlet;
//pending import se.c2.web.directdownload.directdownloadcontrol.DirectDownloadAssetsControl;
//pending import se.c2.web.imaging.actions.ZoomifyServlet;
//pending import se.c2.web.order.ordercontrol.DownloadOrderControl;
//pending import se.c2.web.order.ordercontrol.OriginalAssetControl;
import se.c2.web.searchresultspage.searchresultscontrol.DocumentInspectorControl;
import se.c2.web.servlet.PieChartGeneratorServlet;
import se.c2.web.servlet.RequestAutoComplete;
import se.c2.web.servlet.RequestImagePath;
import se.c2.web.statistics.util.ShowStatisticsReport;
import se.c2.web.upload.ThreadPoolManager;
import se.c2.web.upload.UploadServlet;
import se.c2.web.util.OpenPDFFile;
import se.c2.web.util.UTF8CharacterEncoding;

/**
 * Maps the application's filters and servlets under Guice.
 */
public class InjectModule extends ServletModule{
    @Override
    protected void configureServlets() {

        ServletContext sc = getServletContext();
        // Without a servlet context this module registers no filters or servlets at all.
        if ( sc != null ) {
            // Guice runs filters in the order they are registered, so the encoding is set before
            // the dispatch filter or any servlet reads parameters.
            filter("/*").through(UTF8CharacterEncoding.class);
            // Uses the same patterns as the ActionServlet mapping below, so every .do request gets
            // the wrapped dispatcher.
            filter("/*.do","*.do").through(GuiceDispatchFilter.class);
            injectServlets();
            
            
        }
    }
    
 
   
    // Lines marked "//pending" name servlets whose packages are not built yet (pom.xml excludes);
    // the issue that builds a package restores its line.
    private void injectServlets() {
            serve("/uploadServlet").with ( UploadServlet.class );
            serve("/selection/*").with(Selections.class);
            serve("/folder/*").with(Folders.class);
            
            
            
            // Guice servlet requires served servlets to be singletons; the eager binding also
            // creates it when the injector starts.
            bind(ActionServlet.class).asEagerSingleton();
            serve("/*.do","*.do").with(ActionServlet.class);

            serve("/OpenPDFFile/*").with(OpenPDFFile.class);
//pending             serve("/DownloadOrderControl").with(DownloadOrderControl.class);
//pending             serve("/DirectDownloadAssetsControl").with(DirectDownloadAssetsControl.class);
//pending             serve("/OriginalAssetControl").with(OriginalAssetControl.class);
            serve("/DocumentInspectorControl/*").with(DocumentInspectorControl.class);
            serve("/BucketControl").with(BucketControl.class);
            // the folder tree's bucket, one level down: its scripts open pages as "../x.do"
            serve("/servlet/BucketControl").with(BucketControl.class);
            serve("/ShowStatisticsReport").with(ShowStatisticsReport.class);
//pending             serve("/ZoomifyServlet").with(ZoomifyServlet.class);
            serve("/RequestPublishImage").with(RequestPublishImageServlet.class);
            serve("/PieChartGeneratorServlet").with(PieChartGeneratorServlet.class);  
            
            // Bound as an eager singleton for the same reason as ActionServlet.
            bind(CewolfRenderer.class).asEagerSingleton();
            serve("/cewolf").with(CewolfRenderer.class);
            
            serve("/threadPoolStatus").with(ThreadPoolManager.class);
            
            serve("/RequestImagePath").with(RequestImagePath.class);
            serve("/RequestAutoComplete").with(RequestAutoComplete.class);

  
  }
    


    /**
     * True only when the JNDI name resolves to a non-null object; any NamingException, including
     * an unknown name, gives false.
     */
    public boolean contextExists(InitialContext ic, String context) {
        try{
            return ic.lookup(context) != null;
        } catch (NamingException ex){
            return false;
        }
    }
    
    
    
   
}
