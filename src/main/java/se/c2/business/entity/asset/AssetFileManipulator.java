package se.c2.business.entity.asset;

import java.io.File;

import se.c2.AirportContext;
import se.c2.business.entity.asset.filereference.FileReference;
import se.c2.business.messaging.MessagingFacade;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.SWDate;
import se.c2.data.implementation.FileSystem;
import se.c2.util.file.FileUtil;
import se.c2.web.uploadselection.FileInfo;

/**
 * Changes the stored files of assets.
 */
public class AssetFileManipulator {

    /** Makes the uploaded file (a page's file value) the asset's original, and queues its new thumbnail. */
    public void replaceFile(int assetId, String uploaded, String login) {
        Asset asset = AirportContext.context().getAssetManager().getAsset(assetId);
        File source = new FileInfo(uploaded, "").getFile();
        asset.setCustomFieldValue(BusinessConstants.SIZE, String.valueOf(FileUtil.getKBSize(source.length())));
        storeOriginal(asset, source);
        asset.setCustomFieldValue(BusinessConstants.LAST_UPDATED, new SWDate(System.currentTimeMillis()).toString());
        MessagingFacade.sendThumbnailTask(asset, login);
    }

    /** Moves the file to repository 5 as the asset's original, in place of an earlier one. */
    public void storeOriginal(Asset asset, File source) {
        String name = source.getName();
        FileReference reference = new FileReference(asset.getAssetId(), "5");
        reference.setPathId(5);
        reference.setFileExtension(name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        String earlier = asset.getRealPath("5");
        if (earlier != null) {
            new File(earlier).delete();
        }
        String folder = AirportContext.context().getFileRepositoryManager().getFileRepository(5).getAbsoluteUNC();
        FileSystem.moveFile(source.getPath(), new File(folder, reference.getFileName()).getPath());
        AirportContext.context().getAssetManager().saveFileReference(reference);
    }
}
