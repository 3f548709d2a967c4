/*
 * Lets callers place images, lines, rectangles and text with y measured from the top of the page
 * by flipping y against the stored page height before delegating to the matching PDFWriter method.
 * The width and height given to the constructor are passed to the base class and also kept here,
 * so every conversion uses the same page size. writeThePdf renders each inherited page and then
 * writes the inherited document.
 */
package com.teldatec.pdf;

import android.graphics.Bitmap;

import app.pdf.PDFWriter;

public class TeldatecPdfWriter extends PDFWriter
{
	/**
	 * Set once in the constructor; pageHeight is the value every FT method subtracts y from.
	 */
	int pageWidth;
	int pageHeight; 
	
	public TeldatecPdfWriter(int width, int height)
	{
		super(width, height);
		pageWidth=width;
		pageHeight=height;
	}

	public void addImageFT(int x, int y, Bitmap b) {
        // The flip is pageHeight minus y; with a page height of 842 and y of 100, the base method
        // receives 742.
        super.addImage(x, pageHeight-y, b);
    }

    public void addImageFT(int x, int y, Bitmap b, String format) {
        super.addImage(x, pageHeight-y, b, format);
    }

    public void addImageFT(int x, int y, int width, int height, Bitmap b) {
        super.addImage(x, pageHeight-y, width, height, b);
    }

    public void addImageFT(int x, int y, int width, int height, Bitmap b, String format) {
        super.addImage(x, pageHeight-y, width, height, b, format);
    }

	public void addImageKeepRatioFT(int x, int y, int width, int height, Bitmap b) {
        super.addImageKeepRatio(x, pageHeight-y, width, height, b);
    }

    public void addImageKeepRatioFT(int x, int y, int width, int height, Bitmap b, String format) {
        super.addImageKeepRatio(x, pageHeight-y, width, height, b, format);
    }

    public void addImagePathFT(int x, int y, int width, int height, String filePath) {
        super.addImagePath(x, pageHeight-y, width, height, filePath);
    }

    public void addLineFT(int x0, int y0, int x1, int y1) {
        // Each endpoint is flipped on its own, so the line keeps its direction between the two
        // points.
        super.addLine(x0, pageHeight-y0, x1, pageHeight-y1);
    }

    public void addRectangleFT(int x, int y, int width, int height) {
        // The flipped value is taken from y+height rather than y: with page height 800, y 100 and
        // height 50, the base method receives 650.
        super.addRectangle(x, pageHeight-(y+height), width, height);
    }

    public void addRectangleFT(int x, int y, int width, int height, boolean fill, boolean stroke) {
		super.addRectangle(x, pageHeight-(y+height), width, height, fill, stroke);
    }

    public void addTextFT(int x, int y, int size, String text) {
        super.addText(x, pageHeight-y, size, text);
    }

	public void addTextFT(int x, int y, int size, String text, String font) {
		super.addText(x, pageHeight-y, size, text, font);
    }

    public void addTextAsHexFT(int x, int y, int size, String text) {
        super.addTextAsHex(x, pageHeight-y, size, text);
    }

	public void addTextAsHexFT(int x, int y, int size, String text, String font) {
		super.addTextAsHex(x, pageHeight-y, size, text, font);
    }

	public int getPageHeight()
	{
		return pageHeight;
	}

	public int getPageWidth()
	{
		return pageWidth;
	}
	
	public void writeThePdf(String path, String name)
	{
		// Every page is rendered before the document is written.
		for (int i = 0; i < mPages.size(); i++) 
			mPages.get(i).render();
		mDocument.write(path, name);
	}
}
