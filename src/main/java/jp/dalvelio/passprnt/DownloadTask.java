package jp.dalvelio.passprnt;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

// An asynchronous task that downloads the file.
public class DownloadTask extends AsyncTask<String, Void, Boolean> {
    private DownloadListener listener;
    private String contentType = null;
    private byte[] data = null;

    // Callback listener for the downloader.
    interface DownloadListener {
        void onFailure();

        void onSuccess(String contentType, byte[] data);
    }

    DownloadTask(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first argument is used as the URL. Returns true only on HTTP 200 with the whole
     * body read.
     */
    @Override
    protected Boolean doInBackground(String... urls) {
        int BUFFER_LENGTH = 1024;
        HttpURLConnection con = null;

        try {
            // The string object and the URL class object are generated, and the connection is opened.
            URL url = new URL(urls[0]);
            con = (HttpURLConnection) url.openConnection();
            // Here, the communication method is specified.
            con.setRequestMethod("GET");
            // allow reception of the data
            con.setDoInput(true);
            // Connecting and reading each give up after 30 seconds; a timeout becomes a plain
            // failure, not an exception.
            con.setConnectTimeout(30 * 1000);
            con.setReadTimeout(30 * 1000);

            // connect
            con.connect();

            // Reads the file data.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Keeps the content type of the response.
                this.contentType = con.getHeaderField("Content-Type");

                // The file data stream is generated.
                InputStream is = con.getInputStream();

                // Receives data.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[BUFFER_LENGTH];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // The whole body is held in memory. contentType is the raw header value and may be
                // null if the server omits it.
                this.data = out.toByteArray();

                // Closes the streams.
                out.close();
                is.close();
                return true;
            }

        } catch (MalformedURLException e) {
        } catch (SocketTimeoutException e) {
        } catch (IOException e) {
        } finally {
            // Disconnects.
            if (con != null) {
                con.disconnect();
            }
        }
        // Any non-200 status or I/O error ends here, so onFailure cannot tell the causes apart.
        return false;
    }

    /**
     * Runs on the UI thread, so the listener callbacks may touch views.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // When the download is complete.
        if (result) {
            listener.onSuccess(this.contentType, this.data);
        } else {
            listener.onFailure();
        }
    }
}
