package pdfwriter;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the page of the Android PDFWriter library (not served): one page of a PDF, kept as
 * its content stream (PDF operators), the Type1 fonts it uses and its JPEG images. Coordinates are
 * PDF points from the bottom-left corner. Called members only.
 */
public class PdfPage {

    protected final int width;
    protected final int height;
    private final StringBuilder content = new StringBuilder();
    /** font resource name (F1, F2...) to {subtype, base font, encoding} */
    final Map<String, String[]> fonts = new LinkedHashMap<>();
    /** JPEG bytes and pixel sizes of the images (Im1, Im2...) */
    final List<byte[]> images = new ArrayList<>();
    final List<int[]> imageSizes = new ArrayList<>();
    private String currentFont;
    String rendered;

    public PdfPage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFont(String subType, String baseFont) {
        setFont(subType, baseFont, "WinAnsiEncoding");
    }

    public void setFont(String subType, String baseFont, String encoding) {
        for (Map.Entry<String, String[]> font : fonts.entrySet()) {
            if (font.getValue()[1].equals(baseFont)) {
                currentFont = font.getKey();
                return;
            }
        }
        currentFont = "F" + (fonts.size() + 1);
        fonts.put(currentFont, new String[]{subType, baseFont, encoding});
    }

    public void addRawContent(String raw) {
        content.append(raw);
    }

    public void addText(int x, int y, int size, String text) {
        addText(x, y, size, text, null);
    }

    /** @param font a base font to use for this text only, or null for the current one */
    public void addText(int x, int y, int size, String text, String font) {
        addTextOperand(x, y, size, "(" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ")", font);
    }

    public void addTextAsHex(int x, int y, int size, String hex) {
        addTextAsHex(x, y, size, hex, null);
    }

    public void addTextAsHex(int x, int y, int size, String hex, String font) {
        addTextOperand(x, y, size, "<" + hex + ">", font);
    }

    private void addTextOperand(int x, int y, int size, String operand, String font) {
        String previous = currentFont;
        if (font != null) {
            setFont("Type1", font);
        } else if (currentFont == null) {
            setFont("Type1", "Helvetica");
        }
        content.append("BT /").append(currentFont).append(' ').append(size).append(" Tf ")
                .append(x).append(' ').append(y).append(" Td ").append(operand).append(" Tj ET\n");
        if (font != null && previous != null) {
            currentFont = previous;
        }
    }

    public void addLine(int x0, int y0, int x1, int y1) {
        content.append(x0).append(' ').append(y0).append(" m ").append(x1).append(' ').append(y1).append(" l S\n");
    }

    public void addRectangle(int x, int y, int width, int height) {
        content.append(x).append(' ').append(y).append(' ').append(width).append(' ').append(height).append(" re S\n");
    }

    /** Draws the bitmap as a JPEG scaled to width x height points, its lower-left corner at (x, y). */
    public void addImage(int x, int y, int width, int height, Bitmap bitmap) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
        images.add(jpeg.toByteArray());
        imageSizes.add(new int[]{bitmap.getWidth(), bitmap.getHeight()});
        content.append("q ").append(width).append(" 0 0 ").append(height).append(' ').append(x).append(' ').append(y)
                .append(" cm /Im").append(images.size()).append(" Do Q\n");
    }

    /** Freezes the content stream; the document encodes its text when it writes the file. */
    public void render() {
        rendered = content.toString();
    }
}
