/*
 * Reports assets whose stored file and metadata disagree, without changing anything. The
 * constructor must run before run(): it lowers logging to warn, registers the environment,
 * installs the application database pool as the data source and logs in, and the search in run()
 * relies on all of that. run() walks each asset returned by a search with no custom-field
 * criteria. It prints a line when the format 5 file is missing or when any of three file
 * extensions differ.
 */
package se.c2.migration;

import com.google.common.base.Strings;

import java.io.File;
import java.sql.SQLException;

import org.apache.commons.io.FilenameUtils;

import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.filereference.FileReference;
import se.c2.business.results.AssetSet;
import se.c2.business.search.CustomFieldCriteriaCollection;
import se.c2.business.search.SearchFacade;
import se.c2.data.access.DatabaseContext;
import se.c2.data.implementation.ConnectionManager;
import se.c2.data.implementation.ServiceConnectionManager;
import se.c2.engine.Engine;
import se.c2.util.Environments;

public class VerifyAssetIntegrity
{
    public VerifyAssetIntegrity(Environments environment, String username, String password) throws SQLException
    {
        AirportUtils.setDefaultLogLevelToWarn();

        environment.register();
        ConnectionManager.setDataSource(
                ServiceConnectionManager.getConnectionPool(
                        environment.getClient(), DatabaseContext.getApplicationDatabaseContext()
                )
        );

        Engine.login(environment.getClient(), username, password);
    }

    public void run()
    {
        AssetSet assets = new SearchFacade()
                .createSearch(new CustomFieldCriteriaCollection(), "Asset")
                .getAssets();

        for (Asset asset : assets)
        {
            // Can be null; that case becomes an empty extension below.
            FileReference fileReference = asset.getFileReferenceByFormat("5");

            // Field 98 is treated as a file name. A null value yields a null extension, which
            // nullToEmpty turns into an empty string.
            String fileName = asset.getCustomFieldValue(98);
            String filePath = asset.getRealPath("5");

            try
            {
                File file = new File(filePath);
                // A missing file is only reported. The extension checks still run, because they
                // look at names, not file contents.
                if (!file.exists())
                {
                    System.out.println(asset.getAssetId() + " does not exist.");
                }

                // All three extensions are trimmed and lowercased, so JPG and jpg count as equal.
                String realExtension = Strings.nullToEmpty(FilenameUtils.getExtension(filePath)).trim().toLowerCase();
                String fileNameExtension = Strings.nullToEmpty(FilenameUtils.getExtension(fileName)).trim().toLowerCase();
                String fileReferenceExtension = (fileReference != null) ? Strings.nullToEmpty(fileReference.getFileExtension()).trim().toLowerCase() : "";

                // Drops the first character when a dot is present. For example, .jpg becomes jpg,
                // which then compares with the dotless results of getExtension.
                if (fileReferenceExtension.contains("."))
                {
                    fileReferenceExtension = fileReferenceExtension.substring(1);
                }

                // Any differing pair prints the id and the three values in the order real path,
                // field 98, file reference. For example, 123 [jpg, jpg, png] means only the
                // reference says png.
                if (!(realExtension.equals(fileNameExtension))
                        || !(realExtension.equals(fileReferenceExtension))
                        || !(fileReferenceExtension.equals(fileNameExtension)))
                {
                    System.out.print(asset.getAssetId() + " [");
                    System.out.print(realExtension + ", ");
                    System.out.print(fileNameExtension + ", ");
                    System.out.print(fileReferenceExtension + "]");
                    System.out.println("");
                }
            }
            catch (Exception e)
            {
                // Any exception for one asset is printed under the missing-file message, and the
                // loop moves on to the next asset.
                System.out.println(asset.getAssetId() + " does not exist.");
                System.out.println(e);
            }
        }
    }

    /**
     * Runs one check against a fixed environment and account.
     */
    public static void main(String[] args) throws SQLException
    {
        VerifyAssetIntegrity verify = new VerifyAssetIntegrity(Environments.WalleniusProd, "verify_user", "PASSWORD_PLACEHOLDER");

        verify.run();
    }
}
