/*
 * Builds a one-page PDF by hand from the asset's text and writes it under the directory configured
 * as FormOperations/repository. The constructor keeps the id and text, and generatePdf escapes the
 * text and lists five objects that refer to each other by number. It appends each object while
 * recording its byte offset for the cross-reference table, then adds the trailer and writes the
 * file as ISO-8859-1.
 */
package se.c2.business.restrictions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import se.c2.util.resources.RM;

/**
 * The page shown for a restricted asset: a one-page PDF that carries the restricted-use text, written
 * to FormOperations/repository as restriction_<assetId>.pdf. The restriction image (format 31) is made
 * from it.
 */
public class CreateRestrictionImage {

    private final int assetId;
    private final String text;

    public CreateRestrictionImage(int assetId, String text) {
        this.assetId = assetId;
        this.text = text;
    }

    /** Writes the PDF and returns its path. */
    public String generatePdf() throws IOException {
        // Backslashes are escaped first, so the backslashes added before parentheses are not
        // doubled again; an unescaped parenthesis would end the PDF string early.
        String escaped = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String content = "BT /F1 24 Tf 40 100 Td (" + escaped + ") Tj ET";
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 240] /Contents 4 0 R"
                + " /Resources << /Font << /F1 5 0 R >> >> >>");
        // /Length counts characters, which equals the byte count because ISO-8859-1 writes one
        // byte per character.
        objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            // The offset is taken before the object is appended, so it points at "N 0 obj"; object
            // 1 starts at 9, right after "%PDF-1.4\n".
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        // startxref needs the offset of the "xref" keyword, which is the length before the table
        // is appended.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        File file = new File(RM.getString("FormOperations", "repository"), "restriction_" + assetId + ".pdf");
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        Files.write(file.toPath(), pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
        return file.getPath();
    }
}
