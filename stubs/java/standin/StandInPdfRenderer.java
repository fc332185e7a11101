/*
 * STAND-IN FOR THE PDF RENDERER (host part that Robolectric leaves out). Android's PdfRenderer
 * needs the native pdfium library, which Robolectric does not have and has no shadow for. This
 * shadow reads the document from the descriptor, refuses input that is no PDF with an IOException
 * as the real one does, takes the pages and their sizes (points, rounded) from the document's
 * /Type /Page objects and their /MediaBox (a page without one, as under a page tree that sets it
 * for all, takes the document's first /MediaBox), and "renders" a page plainly: a solid black
 * frame along the page's edge, scaled to the destination rectangle. It is no PDF engine.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class StandInPdfRenderer {
    static final float FRAME = 4f;   // points of the frame along the page's edge

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s*\\]");

    @RealObject PdfRenderer realRenderer;
    private final List<int[]> pageSizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(input.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        String document = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!document.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        Matcher treeBox = MEDIA_BOX.matcher(document);
        boolean hasTreeBox = treeBox.find();
        Matcher page = PAGE.matcher(document);
        while (page.find()) {
            int start = Math.max(0, document.lastIndexOf(" obj", page.start()));
            int end = document.indexOf("endobj", page.end());
            Matcher box = MEDIA_BOX.matcher(document.substring(start, end < 0 ? document.length() : end));
            if (!box.find()) {
                if (!hasTreeBox) {
                    throw new IOException("page without a size");
                }
                box = treeBox;
            }
            pageSizes.add(new int[] {
                    Math.round(Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)))),
                    Math.round(Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2))))});
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageSizes.size();
    }

    /**
     * Only the index is checked here, whereas Android allows one open page at a time and throws
     * IllegalStateException when a page is opened before the previous one is closed, or after the
     * renderer is closed.
     */
    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= pageSizes.size()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    /**
     * Empty in this stub, while Android's close releases the document and closes the file
     * descriptor the renderer took over.
     */
    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class StandInPage {
        private int width;
        private int height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            int[] size = ((StandInPdfRenderer) Shadow.extract(renderer)).pageSizes.get(index);
            width = size[0];
            height = size[1];
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        /**
         * transform and renderMode are ignored and a clip reaching past the bitmap is cut to fit,
         * whereas Android applies the transform and throws IllegalArgumentException for a bad
         * render mode, a non-ARGB_8888 bitmap or such a clip.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            Rect target = destClip != null ? destClip : new Rect(0, 0, destination.getWidth(), destination.getHeight());
            int frame = Math.max(1, Math.round(FRAME * target.width() / width));
            for (int y = Math.max(0, target.top); y < Math.min(target.bottom, destination.getHeight()); y++) {
                for (int x = Math.max(0, target.left); x < Math.min(target.right, destination.getWidth()); x++) {
                    if (x < target.left + frame || x >= target.right - frame
                            || y < target.top + frame || y >= target.bottom - frame) {
                        destination.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }

        @Implementation
        protected void close() {
        }
    }
}
