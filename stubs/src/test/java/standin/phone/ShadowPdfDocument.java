/*
 * Stand-in for the native PDF writer behind android.graphics.pdf.PdfDocument, which Robolectric
 * does not have: it keeps each finished page's size, and writeTo writes a PDF of those pages. What
 * was drawn is not encoded (Robolectric's canvas keeps no pixels). Registered in
 * robolectric.properties.
 */
package standin.phone;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private static final Map<Long, List<String>> DOCS = new HashMap<>();

    @Implementation
    protected long nativeCreateDocument() {
        long doc = DOCS.size() + 1;
        DOCS.put(doc, new ArrayList<>());
        return doc;
    }

    @Implementation
    protected static long nativeStartPage(long doc, int width, int height, int left, int top, int right, int bottom) {
        DOCS.get(doc).add("0 0 " + width + " " + height);
        return ReflectionHelpers.getField(new Canvas(), "mNativeCanvasWrapper"); // the page's canvas
    }

    @Implementation
    protected void nativeFinishPage(long doc) {
    }

    @Implementation
    protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
        List<String> pages = DOCS.get(doc);
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj <</Type/Catalog/Pages 2 0 R>> endobj\n2 0 obj <</Type/Pages/Count " + pages.size() + "/Kids[");
        for (int i = 0; i < pages.size(); i++) pdf.append(i + 3).append(" 0 R ");
        pdf.append("]>> endobj\n");
        for (int i = 0; i < pages.size(); i++) pdf.append(i + 3).append(" 0 obj <</Type/Page/Parent 2 0 R/MediaBox[").append(pages.get(i)).append("]>> endobj\n");
        out.write(pdf.append("trailer <</Root 1 0 R>>\n%%EOF\n").toString().getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    protected void nativeClose(long doc) {
        DOCS.remove(doc);
    }
}
