package se.c2.business.order;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;

/**
 * Sends assets as one zip, each in its chosen format (its stored file), and records each download.
 */
public class DirectDownloadFacade {

    private static int bufferSize = 8192;

    private final Session session;

    public DirectDownloadFacade(Session session) {
        this.session = session;
    }

    public static void setBufferSize(int size) {
        if (size > 0) {
            bufferSize = size;
        }
    }

    /** Zips the assets that have a file in the format asked for; the platform (WIN or MAC_N) changes nothing. */
    public void sendFiles(Map<Integer, String> assets, String platform, String message, OutputStream out)
            throws IOException {
        User user = session.getUser();
        ZipOutputStream zip = new ZipOutputStream(out);
        Set<String> names = new HashSet<>();
        byte[] buffer = new byte[bufferSize];
        for (Map.Entry<Integer, String> chosen : assets.entrySet()) {
            Asset asset = AirportContext.context().getAssetManager().getAsset(chosen.getKey());
            String path = asset == null ? null : asset.getRealPath(chosen.getValue());
            if (path == null) {
                continue;
            }
            zip.putNextEntry(new ZipEntry(entryName(names, asset.getCorrectName(chosen.getValue()), chosen.getValue())));
            try (InputStream in = new FileInputStream(path)) {
                for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                    zip.write(buffer, 0, read);
                }
            }
            zip.closeEntry();
            new DownloadStatistics(asset.getAssetId(), chosen.getValue(), message == null ? "" : message, user.getLogin(),
                    session.getUserSessionID(), user.getEmail() == null ? "" : user.getEmail()).store();
        }
        zip.finish();
        out.flush();
    }

    /** The name, with the format code put before it as often as needed while the zip already holds that name. */
    static String entryName(Set<String> names, String name, String format) {
        String entry = name;
        while (!names.add(entry)) {
            entry = format + "_" + entry;
        }
        return entry;
    }
}
