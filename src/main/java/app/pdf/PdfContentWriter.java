/*
 * Writes PDF drawing operators into a page's content stream. Each method formats its numbers and
 * appends one operator line through addRawContent, so the output follows call order. Construction
 * sets a Times-Roman font and a 0.2 stroke width before any drawing.
 */
package app.pdf;

import pdfwriter.PdfPage;

public class PdfContentWriter extends PdfPage {

    public PdfContentWriter(int pageWidth, int pageHeight) {
        super(pageWidth, pageHeight);
        init();
    }

    private void init() {
        setFont("Type1", "Times-Roman", "WinAnsiEncoding");
        setStrokeWidth(0.2);
    }

    public void setPageFont(String name) {
        super.setFont("Type1", name);
    }

    public void addRectangle(int x, int y, int width, int height,
                             boolean stroke, boolean fill) {

        // PDF paint operators: n ends the path without painting, S strokes, f fills, and B fills
        // then strokes. For example, (10, 20, 30, 40, true, false) emits "10 20 30 40 re" and then
        // "S".
        String opp = "n";
        if (!stroke & !fill)
            opp = "n";
        else if (stroke & fill)
            opp = "B";
        else if (!stroke & fill)
            opp = "f";
        else if (stroke & !fill)
            opp = "S";
        addRawContent(
                Integer.toString(x) + " " + Integer.toString(y) + " "
                        + Integer.toString(width) + " "
                        + Integer.toString(height) + " " + "re" + "\n" + opp
                        + "\n");
    }

    public void setStrokeWidth(double width) {
        addRawContent(width + " " + "w" + "\n");
    }

    /**
     * Q restores the graphics state saved by the latest q from push, so each pop needs an earlier
     * push.
     */
    public void pop() {
        addRawContent("Q" + "\n");
    }

    public void push() {
        addRawContent("q" + "\n");
    }

    public void setNonstrokeColor(double gray) {
        String parcel = gray + " ";
        addRawContent(parcel + "g" + "\n");
    }

    public void setNonstrokeColor(double r, double g, double b) {
        String parcel = r + " " + g + " " + b + " ";
        addRawContent(parcel + "rg" + "\n");
    }

    public void setStrokeColor(double gray) {
        String parcel = gray + " ";
        addRawContent(parcel + "G" + "\n");
    }

    public void setStrokeColor(double r, double g, double b) {
        String parcel = r + " " + g + " " + b + " ";
        addRawContent(parcel + "RG" + "\n");
    }
}
