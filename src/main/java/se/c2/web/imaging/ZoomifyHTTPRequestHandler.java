package se.c2.web.imaging;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Answers the zoom client's requests on a zoom file (format 13, as AirportStandardFormatGenerator
 * writes it): the image properties, tile offsets and the bytes of single tiles.
 */
public class ZoomifyHTTPRequestHandler {

    private boolean isServlet;
    private String errorMessage;

    /** Set by the servlet that uses it; the answers are the same either way. */
    public void setIsServlet(boolean isServlet) {
        this.isServlet = isServlet;
    }

    /** What went wrong in the last request, or null. */
    public String getErrorMessage() {
        return errorMessage;
    }

    /** The bytes from begin to end after the header of headerSize bytes (one tile), or null on error. */
    public byte[] handleTileRequest(String localPath, long begin, long end, int headerSize) {
        try (RandomAccessFile file = new RandomAccessFile(localPath, "r")) {
            if (headerSize + end > file.length()) {
                errorMessage = "Bytes " + begin + "-" + end + " lie past the end of " + localPath;
                return null;
            }
            byte[] bytes = new byte[(int) (end - begin)];
            file.seek(headerSize + begin);
            file.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            errorMessage = "Could not read " + localPath + ": " + e.getMessage();
            return null;
        }
    }

    /**
     * Type 1: the image properties. Type 2: the offsets of tiles begin to end (all when end is 0),
     * comma separated, each tile ending where the next begins. Errors give an ERROR line.
     */
    public String handleHeaderRequest(String decodedPath, String localPath, long begin, long end, long type) {
        String[] lines;
        try (RandomAccessFile file = new RandomAccessFile(localPath, "r")) {
            String first = file.readLine();
            int size = Integer.parseInt(first.replaceFirst(".*HEADERSIZE=\"(\\d+)\".*", "$1"));
            byte[] header = new byte[size];
            file.seek(0);
            file.readFully(header);
            lines = new String(header, StandardCharsets.US_ASCII).split("\n");
        } catch (IOException | RuntimeException e) {
            errorMessage = "No zoom file at " + decodedPath;
            return "ERROR " + errorMessage;
        }
        if (type == 1) {
            return lines[0];
        }
        String[] offsets = lines[1].split(",");
        int last = end == 0 ? offsets.length - 1 : (int) Math.min(end + 1, offsets.length - 1);
        return String.join(",", Arrays.copyOfRange(offsets, (int) Math.min(begin, last), last + 1));
    }
}
