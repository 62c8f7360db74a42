/*
 * Converts the format 5 file of assets in families 1 and 6 into PNGs through a transparent-PNG
 * ImageMagick operation, writing each one into a single output folder. filters() supplies one
 * field 140 criterion with the value %. process() returns a Runnable per asset that registers the
 * environment, skips other families and any asset whose output already exists, and then runs the
 * conversion. Failures are printed per asset and never leave the task.
 */
package se.c2.migration;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import se.brandairport.imageconverter.magick.ImageMagickCommandLineProcessor;
import se.brandairport.imageconverter.operation.ComplexOperations;
import se.c2.business.entity.asset.Asset;
import se.c2.business.search.CustomFieldCriteriaCollection;
import se.c2.util.Environments;

public class ShoppaAssetExportProcessor implements AssetExportProcessor
{
    private final Environments environment;

    private final Path outputPath;

    public ShoppaAssetExportProcessor(Environments environment, Path outputPath)
    {
        this.environment = environment;
        this.outputPath = outputPath;
    }

    @Override
    public CustomFieldCriteriaCollection filters()
    {
        CustomFieldCriteriaCollection filters = new CustomFieldCriteriaCollection();
        // Only a value is given here, with no comparison operator, unlike the Equals call in the
        // recipe exporter.
        filters.addSearchCustomFieldsCriteria(140, "%");

        return filters;
    }

    @Override
    public Runnable process(final Asset asset)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    environment.register();

                    File input = new File(asset.getRealPath("5"));

                    // Only family ids 1 and 6 continue. A null family throws here and is reported
                    // as Failed.
                    if ((asset.getFamily().getId() != 1) && (asset.getFamily().getId() != 6))
                    {
                        return;
                    }

                    // Named from the asset id, so each asset gets its own file. For example, asset
                    // 4711 is written as 51_4711.png.
                    File output = new File(outputPath.toFile(), "51_" + asset.getAssetId() + ".png");

                    // An existing file is kept, so reruns only convert assets that are still
                    // missing.
                    if (!output.exists())
                    {
                        ImageMagickCommandLineProcessor
                                .process(
                                        ComplexOperations.convertToTransparentPNG(input, output)
                                )
                                .execute();
                    }
                }
                catch (Exception ex)
                {
                    // The asset id and the exception's stack trace are printed, and the task
                    // never throws.
                    System.out.println("Failed " + asset.getAssetId());
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Runs the export with this processor against one fixed environment and one output folder.
     */
    public static void main(String[] args) throws Exception
    {
        Environments environment = Environments.CoopProd;
        String username = "export_user";
        String password = "PASSWORD_PLACEHOLDER";

        /*
         * Output path of images
         */
        final Path outputPath = Paths.get("\\\\storage.example\\storage\\client\\transparent\\");

        System.out.println("ShoppaAssetExportProcessor ");

        AssetExport assetExport = new AssetExport(environment, username, password);
        AssetExportProcessor assetExportProcessor = new ShoppaAssetExportProcessor(environment, outputPath);

        assetExport.process(assetExportProcessor);
    }
}
