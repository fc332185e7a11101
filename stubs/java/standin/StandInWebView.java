/*
 * STAND-IN FOR THE WEBVIEW RENDERER (host part that Robolectric leaves out). Robolectric's
 * ShadowWebView loads nothing, calls no page callbacks, takes no size from its layout and draws
 * nothing. This shadow takes the size its layout gives it, as a real WebView does, and "renders"
 * a page plainly: white paper, one line per text line of the HTML (tags stripped), each character a
 * solid black block. finishLoads() plays the host's part: it calls onPageFinished for each page
 * loaded and answers evaluateJavascript with the height of that rendering. Like the platform's
 * WebView, it refuses to be drawn on any thread but the main one. It is no HTML engine.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

@Implements(WebView.class)
public class StandInWebView extends ShadowWebView {
    static final int MARGIN = 8;         // CSS px around the body
    static final int LINE_HEIGHT = 24;   // CSS px per text line
    static final int CHAR_WIDTH = 10;    // CSS px per character

    @RealObject WebView realView;
    private String finishedData;

    @ForType(View.class)
    interface ViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        ReflectionHelpers.callInstanceMethod(View.class, realView, "setMeasuredDimension",
                ClassParameter.from(int.class, View.MeasureSpec.getSize(widthSpec)),
                ClassParameter.from(int.class, View.MeasureSpec.getSize(heightSpec)));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return Reflector.reflector(ViewReflector.class, realView).setFrame(left, top, right, bottom);
    }

    @Implementation
    protected void onDraw(Canvas canvas) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("A WebView method was called on thread '" + Thread.currentThread().getName()
                    + "'. All WebView methods must be called on the same thread.");
        }
        int width = realView.getWidth();
        int height = realView.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float scale = realView.getResources().getDisplayMetrics().density;
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        // Only a page given to loadDataWithBaseURL is drawn; a page loaded any other way leaves
        // the view white, where a real WebView would render it.
        List<String> lines = textLines(getLastLoadDataWithBaseURL() == null ? "" : getLastLoadDataWithBaseURL().data);
        for (int row = 0; row < lines.size(); row++) {
            String line = lines.get(row);
            for (int column = 0; column < line.length(); column++) {
                if (line.charAt(column) == ' ') {
                    continue;
                }
                int left = (int) ((MARGIN + column * CHAR_WIDTH) * scale);
                int top = (int) ((MARGIN + row * LINE_HEIGHT + 5) * scale);
                for (int y = top; y < Math.min(height, top + (int) (14 * scale)); y++) {
                    for (int x = left; x < Math.min(width, left + (int) (8 * scale)); x++) {
                        page.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        canvas.drawBitmap(page, 0, 0, null);
    }

    /** The document height a real WebView reports for scrollHeight, in CSS px. */
    static int scrollHeight(String html) {
        return 2 * MARGIN + textLines(html).size() * LINE_HEIGHT;
    }

    /**
     * Unlike a real WebView, every newline in the HTML source starts a new line, runs of spaces
     * are kept, long lines never wrap at the view's width, and only four entities are decoded.
     */
    static List<String> textLines(String html) {
        String text = html.replaceAll("(?is)<(script|style|head)[^>]*>.*?</\\1>", "")
                .replaceAll("(?i)<br\\s*/?>|</(p|div|h[1-6]|li|tr|table)>", "\n")
                .replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    /**
     * The host's part for every WebView under root: a page loaded since the last call gets its
     * onPageFinished, and a pending evaluateJavascript gets the page height.
     */
    public static void finishLoads(View root) {
        if (root instanceof WebView) {
            StandInWebView web = Shadow.extract(root);
            if (web.getLastLoadDataWithBaseURL() != null && web.getLastLoadDataWithBaseURL().data != web.finishedData) {
                web.finishedData = web.getLastLoadDataWithBaseURL().data;
                web.getWebViewClient().onPageFinished((WebView) root, web.getLastLoadDataWithBaseURL().baseUrl);
                ValueCallback<String> callback = web.getLastEvaluatedJavascriptCallback();
                if (callback != null) {
                    // Whatever script was evaluated, its callback gets this height, where a real
                    // WebView would pass the script's own result.
                    callback.onReceiveValue(String.valueOf(scrollHeight(web.finishedData)));
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                finishLoads(((ViewGroup) root).getChildAt(i));
            }
        }
    }
}
