/*
 * Builds a multi-page PDF by passing each font, colour, text, line, rectangle and image call on to
 * a single current page writer. The constructor opens the first page, so a current page exists
 * from construction on. newPage swaps in a fresh writer of the same size and appends it to mPages,
 * the list handed to mDocument at construction; earlier pages are left as they were. Every image
 * overload ends in the one that takes an explicit size.
 */
package app.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import pdfwriter.PdfDocument;
import pdfwriter.PdfPage;

/**
 * Writes a PDF page by page: each drawing call goes to the current page (a PdfContentWriter),
 * newPage starts another one, and mDocument writes them all.
 */
public class PDFWriter {

    /**
     * Page size given to every page this writer creates; it stays fixed for the writer's lifetime.
     */
    private final int width;
    private final int height;
    protected final List<PdfPage> mPages = new ArrayList<>();
    /**
     * Declared after mPages because field initialisers run in textual order; placed above it, the
     * document would receive null.
     */
    protected final PdfDocument mDocument = new PdfDocument(mPages);
    private PdfContentWriter mCurrentPage;

    public PDFWriter(int width, int height) {
        this.width = width;
        this.height = height;
        // Opens the first page so that drawing calls made right after construction have a target.
        newPage();
    }

    /**
     * What was drawn before stays on the previous page; the new page is appended last, so pages
     * keep the order of the calls.
     */
    public void newPage() {
        mCurrentPage = new PdfContentWriter(width, height);
        mPages.add(mCurrentPage);
    }

    public void setFont(String subType, String baseFont, String encoding) {
        mCurrentPage.setFont(subType, baseFont, encoding);
    }

    public void setNonstrokeColor(double gray) {
        mCurrentPage.setNonstrokeColor(gray);
    }

    public void setNonstrokeColor(double r, double g, double b) {
        mCurrentPage.setNonstrokeColor(r, g, b);
    }

    public void setStrokeColor(double gray) {
        mCurrentPage.setStrokeColor(gray);
    }

    public void setStrokeWidth(double width) {
        mCurrentPage.setStrokeWidth(width);
    }

    public void addText(int x, int y, int size, String text) {
        mCurrentPage.addText(x, y, size, text);
    }

    public void addText(int x, int y, int size, String text, String font) {
        mCurrentPage.addText(x, y, size, text, font);
    }

    public void addTextAsHex(int x, int y, int size, String hex) {
        mCurrentPage.addTextAsHex(x, y, size, hex);
    }

    public void addTextAsHex(int x, int y, int size, String hex, String font) {
        mCurrentPage.addTextAsHex(x, y, size, hex, font);
    }

    public void addLine(int x0, int y0, int x1, int y1) {
        mCurrentPage.addLine(x0, y0, x1, y1);
    }

    public void addRectangle(int x, int y, int width, int height) {
        mCurrentPage.addRectangle(x, y, width, height);
    }

    public void addRectangle(int x, int y, int width, int height, boolean stroke, boolean fill) {
        mCurrentPage.addRectangle(x, y, width, height, stroke, fill);
    }

    /** The image keeps its pixel size in points; (x, y) is its lower-left corner. */
    public void addImage(int x, int y, Bitmap bitmap) {
        addImage(x, y, bitmap.getWidth(), bitmap.getHeight(), bitmap);
    }

    public void addImage(int x, int y, Bitmap bitmap, String format) {
        addImage(x, y, bitmap);
    }

    /** (x, y) is the image's lower-left corner; the image is scaled to width x height. */
    public void addImage(int x, int y, int width, int height, Bitmap bitmap) {
        mCurrentPage.addImage(x, y, width, height, bitmap);
    }

    public void addImage(int x, int y, int width, int height, Bitmap bitmap, String format) {
        addImage(x, y, width, height, bitmap);
    }

    /** Fits the image in width x height keeping its proportions. */
    public void addImageKeepRatio(int x, int y, int width, int height, Bitmap bitmap) {
        // Takes the smaller of the two ratios so that neither side overflows the box. For example,
        // a 400x200 bitmap in a 100x100 box gives min(0.25, 0.5) = 0.25 and is drawn 100x50 at (x,
        // y), with no centring.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        addImage(x, y, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), bitmap);
    }

    public void addImageKeepRatio(int x, int y, int width, int height, Bitmap bitmap, String format) {
        addImageKeepRatio(x, y, width, height, bitmap);
    }

    public void addImagePath(int x, int y, int width, int height, String filePath) {
        // decodeFile answers null when the file is missing or cannot be decoded; the page is then
        // left unchanged and no error is raised.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap != null) {
            addImage(x, y, width, height, bitmap);
        }
    }
}
