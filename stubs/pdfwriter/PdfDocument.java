package pdfwriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the document of the Android PDFWriter library (not served): writes its rendered
 * pages as a PDF 1.4 file (catalog, page tree, pages, content streams, Type1 fonts, JPEG images
 * and the cross-reference table). Called members only.
 */
public class PdfDocument {

    private final List<PdfPage> pages;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final List<Integer> offsets = new ArrayList<>();

    public PdfDocument(List<PdfPage> pages) {
        this.pages = pages;
    }

    /**
     * Writes the PDF to path, the pages' text in the given encoding (a Java charset name or the
     * library's "cp-1252" form); a page not rendered yet is rendered first.
     */
    public void write(String path, String encoding) {
        Charset charset = charset(encoding);
        out.reset();
        offsets.clear();
        raw("%PDF-1.4\n");
        // objects: 1 catalog, 2 page tree, then per page: page, content, fonts, images
        int next = 3;
        List<Integer> pageIds = new ArrayList<>();
        for (PdfPage page : pages) {
            pageIds.add(next);
            next += 2 + page.fonts.size() + page.images.size();
        }
        object(1, "<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int id : pageIds) kids.append(id).append(" 0 R ");
        object(2, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        for (int p = 0; p < pages.size(); p++) {
            PdfPage page = pages.get(p);
            if (page.rendered == null) page.render();
            int id = pageIds.get(p);
            int fontId = id + 2;
            StringBuilder resources = new StringBuilder("/Font <<");
            for (String name : page.fonts.keySet()) resources.append(" /").append(name).append(' ').append(fontId++).append(" 0 R");
            resources.append(" >> /XObject <<");
            for (int i = 0; i < page.images.size(); i++) resources.append(" /Im").append(i + 1).append(' ').append(fontId + i).append(" 0 R");
            resources.append(" >>");
            object(id, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page.width + " " + page.height + "] /Contents "
                    + (id + 1) + " 0 R /Resources << " + resources + " >> >>");
            stream(id + 1, "", page.rendered.getBytes(charset));
            int fid = id + 2;
            for (Map.Entry<String, String[]> font : page.fonts.entrySet()) {
                String[] f = font.getValue();
                object(fid++, "<< /Type /Font /Subtype /" + f[0] + " /BaseFont /" + f[1] + " /Encoding /" + f[2] + " >>");
            }
            for (int i = 0; i < page.images.size(); i++) {
                int[] size = page.imageSizes.get(i);
                stream(fid++, "/Type /XObject /Subtype /Image /Width " + size[0] + " /Height " + size[1]
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode ", page.images.get(i));
            }
        }
        int xref = out.size();
        raw("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) raw(String.format("%010d 00000 n \n", offset));
        raw("trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Charset charset(String encoding) {
        try {
            return Charset.forName(encoding);
        } catch (IllegalArgumentException e) {
            return Charset.forName(encoding.replace("-", ""));
        }
    }

    private void object(int id, String body) {
        offsets.add(out.size());
        raw(id + " 0 obj\n" + body + "\nendobj\n");
    }

    private void stream(int id, String dictionary, byte[] data) {
        offsets.add(out.size());
        raw(id + " 0 obj\n<< " + dictionary + "/Length " + data.length + " >>\nstream\n");
        out.write(data, 0, data.length);
        raw("\nendstream\nendobj\n");
    }

    private void raw(String text) {
        byte[] bytes = text.getBytes(Charset.forName("ISO-8859-1"));
        out.write(bytes, 0, bytes.length);
    }
}
