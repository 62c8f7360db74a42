/*
 * Exports one JPEG per asset whose custom field 140 equals one of a list of values that main reads
 * from a text file. filters() turns that list into the search criteria. process() returns a
 * Runnable per asset that registers the environment, makes sure the format 13 file exists, and
 * then converts the format 5 file through ImageMagick into the output folder, named after the
 * asset's field 140 value. Existing output files are left alone, so a rerun only converts what is
 * still missing. Each task prints Done or Failed and never lets an exception escape.
 */
package se.c2.migration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import se.brandairport.imageconverter.ImageFormat;
import se.brandairport.imageconverter.magick.ImageMagickCommandLineProcessor;
import se.brandairport.imageconverter.operation.Operations;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.Assets;
import se.c2.business.search.CustomFieldCriteriaCollection;
import se.c2.imaging.imageServer.AirportStandardFormatGenerator;
import se.c2.util.Environments;
import se.c2.util.file.FileUtil;

public class RecipeAssetExportProcessor implements AssetExportProcessor
{
    /**
     * Text file that main reads, one value per line, to build the ean list.
     */
    private static final String EAN_FILTER_PATH = "C:\\dev\\ean.txt";

    private final Environments environment;

    private final Path outputPath;

    /**
     * Values compared against field 140 with the Equals operator in filters().
     */
    private final List<String> ean;

    public RecipeAssetExportProcessor(Environments environment, Path outputPath, List<String> ean)
    {
        this.environment = environment;
        this.outputPath = outputPath;
        this.ean = ean;
    }

    @Override
    public CustomFieldCriteriaCollection filters()
    {
        CustomFieldCriteriaCollection customFieldCriteriaCollection = new CustomFieldCriteriaCollection();
        customFieldCriteriaCollection.addSearchCustomFieldsCriteria(140, ean, "Equals");

        return customFieldCriteriaCollection;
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
                    // Runs first in every task, because the real paths below are resolved only
                    // after it.
                    environment.register();

                    File input = new File(asset.getRealPath("5"));
                    // Format 13 is regenerated here from format 5 when it is absent, but the JPEG
                    // below is still made from the format 5 file held in input.
                    regenerateMissingImagePumpFormat(new File(asset.getRealPath("13")));

                    // The output name comes from field 140, so assets that share a value share one
                    // file, and later ones are skipped once it exists. A null value gives null.jpg
                    // through string concatenation.
                    processAsset(input, new File(outputPath.toFile(), asset.getCustomFieldValue(Integer.valueOf(140)) + ".jpg"));
                    System.out.println("Done " + asset.getAssetId());
                }
                catch (Exception ex)
                {
                    // A failure ends only this asset: the id goes to standard output and the trace
                    // to standard error.
                    System.out.println("Failed " + asset.getAssetId());
                    ex.printStackTrace();
                }
            }

            // Acts only when the file is absent. An existing format 13 file is never checked or
            // rebuilt.
            private void regenerateMissingImagePumpFormat(File input) throws IOException
            {
                if (!input.exists())
                {
                    System.out.println("Regenerating format 13 for asset " + asset.getAssetId());
                    AirportStandardFormatGenerator gen = new AirportStandardFormatGenerator();
                    gen.generate(new File(asset.getRealPath("5")), input);
                }
            }

            private void processAsset(File input, File output) throws IOException, InterruptedException
            {
                // Skipping existing output lets reruns resume, but it also means an existing JPEG
                // is never replaced.
                if (!output.exists())
                {
                    // The operations run in this order: read the input, convert it to sRGB, fit it
                    // within 2000 by 2000, and write it to output as JPEG.
                    ImageMagickCommandLineProcessor
                            .process(
                                    Operations.read(
                                            input, "white", true
                                            )
                                    .add(Operations
                                            .convertToSRGB()
                                            .add(Operations
                                                    .fitInside(2000, 2000)
                                                    .add(Operations
                                                            .write(
                                                                    output,
                                                                    ImageFormat.JPEG
                                                                    )
                                                    )
                                            )
                                    )
                            )
                            .execute();
                }
            }
        };
    }

    /**
     * Each line of EAN_FILTER_PATH is passed through Assets.padStart('0', 13) to build the filter
     * values, and this processor is then handed to an AssetExport logged in with the given
     * account.
     */
    public static void main(String[] args) throws Exception
    {
        Environments environment = Environments.CoopProd;
        String username = "export_user";
        String password = "PASSWORD_PLACEHOLDER";

        /*
         * Output path of images
         */
        final Path outputPath = Paths.get("C:\\images\\");

        /*
         * EANs to export
         */
        final List<String> ean = FileUtil.transformLines(Paths.get(EAN_FILTER_PATH), Assets.padStart('0', 13));

        AssetExport assetExport = new AssetExport(environment, username, password);
        AssetExportProcessor assetExportProcessor = new RecipeAssetExportProcessor(environment, outputPath, ean);

        assetExport.process(assetExportProcessor);
    }
}
