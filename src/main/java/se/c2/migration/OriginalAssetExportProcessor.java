/*
 * Copies each asset's file into an output directory, naming the copy after the asset's value of
 * custom field 98. filters returns an empty criteria collection. Each Runnable registers the
 * environment again inside the task, which runs on an AssetExport pool thread. Existing output
 * files are skipped, so a rerun copies only what is still missing. A failing asset is printed and
 * does not stop the other tasks.
 */
package se.c2.migration;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import se.c2.business.entity.asset.Asset;
import se.c2.business.search.CustomFieldCriteriaCollection;
import se.c2.util.Environments;

public class OriginalAssetExportProcessor implements AssetExportProcessor {
  private final Environments environment;
  private final Path outputPath;

  public OriginalAssetExportProcessor(final Environments environment, final Path outputPath) {
    this.environment = environment;
    this.outputPath = outputPath;
  }

  @Override
  public CustomFieldCriteriaCollection filters() {
    CustomFieldCriteriaCollection customFieldCriteriaCollection = new CustomFieldCriteriaCollection();
    return customFieldCriteriaCollection;
  }

  @Override
  public Runnable process(final Asset asset) {
    return new Runnable() {
      @Override
      public void run() {
        try {
          environment.register();
          if (asset == null) {
            System.out.println("asset was null");
            return;
          }
          final File input = new File(asset.getRealPath("5"));
          // The target file name comes straight from the custom field value, placed under
          // outputPath.
          final File output = new File(outputPath.toFile(), asset.getCustomFieldValue(Integer.valueOf(98)));

          if (input.exists()) {
            // A file already present under the target name is left untouched, which makes repeated
            // runs skip completed assets.
            if (!output.exists()) {
              try {
                Files.copy(input, output);
              } catch (IOException copyEx) {
                // Remove a partially written file so a rerun copies it again.
                output.delete();
                throw copyEx;
              }
              System.out.println("Done " + asset.getAssetId());
            }
          } else {
            System.out.println(asset.getAssetId() + " doesn't exist.");
          }
        } catch (Exception ex) {
          // Every failure, including a rethrown copy error, ends here, so one asset failing never
          // affects the pool's other tasks.
          System.out.println("Failed " + asset.getAssetId());
          ex.printStackTrace();
        }
      }
    };
  }

  public static void main(String[] args) throws Exception {
    final Environments environment = Environments.AssaAbloyProd;

    final String username = "export_user";
    final String password = "PASSWORD";
    final Path outputPath = Paths.get("C:\\export_images\\");

    final AssetExport assetExport = new AssetExport(environment, "export_user", "PASSWORD");
    final AssetExportProcessor assetExportProcessor = new OriginalAssetExportProcessor(environment, outputPath);

    assetExport.process(assetExportProcessor);
  }
}
