package jp.dalvelio.passprnt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfPageRenderer {

    public enum FileType {
        PDF,
        PNG,
        JPEG;
    }

    private Context context;
    private Bitmap bitmap;

    private FileType type;
    private byte[] data = null;

    /**
     * Throws FileNotFoundException unless the data passes checkType and is written to the shared
     * file; only accepted data is written.
     */
    PdfPageRenderer(Context context, FileType type, byte[] data) throws FileNotFoundException {

        this.context = context;
        this.type = type;
        this.data = data;

        checkType(this.type);

        if (this.type == FileType.PDF) {        // Opens the file.
            writePdf(this.data);
        }
        else if (this.type == FileType.PNG || this.type == FileType.JPEG) {
            this.decodeBitmap();
        }

    }

    // Only PDF data is accepted.
    private void checkType(FileType type) throws FileNotFoundException {
        // Accepts only data starting with the bytes '%', 'P', 'D'. PNG, JPEG and any other type
        // throw; data shorter than three bytes throws ArrayIndexOutOfBoundsException.
        switch (type) {
            case PDF:
                if (this.data[0] != '%' || this.data[1] != 'P' || this.data[2] != 'D') {
                    throw new FileNotFoundException();
                }
                break;
            default:
                throw new FileNotFoundException();
        }
    }

    private void decodeBitmap () {
        this.bitmap = BitmapFactory.decodeByteArray(this.data, 0, this.data.length);
    }

    // Writes the downloaded pdf file to the internal storage.
    private void writePdf (byte[] pdf) throws FileNotFoundException {
        FileOutputStream fos = null;
        try {
            // Generate the output file to the internal storage.
            File file = new File(context.getFilesDir(), context.getString(R.string.pdf_file));
            if (!file.exists()) {
                file.createNewFile();
            }

            // Writes the downloaded file to the file in the internal storage.
            fos = new FileOutputStream(file);
            fos.write(pdf);
        } catch (IOException e) {
            e.printStackTrace();
            throw new FileNotFoundException(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Gets a PDFRenderの Page object.
    public boolean renderPage(int paperSize, float resolution) throws FileNotFoundException {
        // Returns true only when page 0 was rendered into the bitmap. Width rounds half up:
        // paperSize 101 at resolution 1.5 gives 151.5 + 0.5, so 152 px.
        int widthPx  = (int) (paperSize * resolution + 0.5f);
        int heightPx = 0;
        boolean rendered = false;

        File file = new File(context.getFilesDir(), context.getString(R.string.pdf_file));
        ParcelFileDescriptor pfd = null;
        PdfRenderer pdfRenderer = null;
        PdfRenderer.Page rendererPage = null;

        try {
            pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(pfd);
            // Only the first page is ever rendered.
            rendererPage = pdfRenderer.openPage(0);
            float pdfWidth  = rendererPage.getWidth();
            float pdfHeight = rendererPage.getHeight();

            // Gets the Bitmap image size of the PDF file.
            heightPx = (int) Math.ceil(widthPx / pdfWidth * pdfHeight);
            // The 8000 limit applies to the height in paperSize units, not pixels. Example:
            // paperSize 101 with a 612 x 792 page gives 130.7, so heightPx is ceil(152 / 612 ×
            // 792) = 197.
            float height = paperSize * pdfHeight / pdfWidth;
            // Error if the height exceeds 8000.
            if (height <= 8000) {
                // Generates the bitmap image to render.
                this.bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(this.bitmap);

                // Make the background white. (Otherwise it will be transparent.)
                canvas.drawColor(Color.WHITE);

                // Renders the PDF file to the Bitmap image.
                rendererPage.render(this.bitmap, new Rect(0, 0, widthPx, heightPx), null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);

                rendered = true;
            }

        } catch (FileNotFoundException e) {
            // A missing file is rethrown unchecked to the caller; other I/O errors only return
            // false.
            throw rethrow(e);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (rendererPage != null) {
                rendererPage.close();
            }
            if (pdfRenderer != null) {
                pdfRenderer.close();
            }
        }

        return rendered;
    }

    public Bitmap getBitmap() {
        // Each call returns a new RGB_565 copy without alpha, which the white background fill
        // makes harmless. It throws if no bitmap was created.
        return this.bitmap.copy(Bitmap.Config.RGB_565, false);
    }

    /**
     * Removes the file shared by writePdf and renderPage, so it is called only after rendering
     * finishes.
     */
    protected void deletePdf() {
        File file = new File(context.getFilesDir(), context.getString(R.string.pdf_file));
        if (file.exists()) {
            file.delete();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed; the
        // return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
