/*
 * Sends an HTTP request on the calling thread and returns the response body as text. A non-null
 * postData makes it a POST whose JSON body is gzip-compressed. A null postData makes it a plain
 * GET. Any response other than 200 raises HTTPConnectionError. The interrupt flag is checked
 * before the connection is used, and every stream and the connection are released in the finally
 * block.
 */
package mu.lab.tunet.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

class GZipHttpWorker extends HTTPUtilities.HTTPWorker {
    public GZipHttpWorker(String url, String postData, String encoding) {
        super(url, postData, encoding);
    }

    @Override
    protected String performRequest()
            throws IOException, InterruptedException, HTTPConnectionError {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            if (postData != null) {
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Content-Encoding", "gzip");
                connection.setRequestProperty("App-Key", "YOUR_APP_KEY");
                // Thread.interrupted() clears the flag as it reads it, so the interrupt is
                // reported only through this exception.
                if (Thread.interrupted()) throw new InterruptedException(
                        "GZipHTTP makeRequest Interrupted.");
                outputStream = connection.getOutputStream();
                // The same encoding turns the JSON into bytes here and is later passed to
                // readStream for the response.
                writeGzipBody(outputStream, this.postData, this.encoding);
            } else {
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                if (Thread.interrupted()) throw new InterruptedException(
                        "HTTP makeRequest Interrupted.");
            }
            // The request is sent and the server's reply waited for at this point.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK)
                throw new HTTPConnectionError(this.url, responseCode, connection.getResponseMessage());
            inputStream = connection.getInputStream();
            return readStream(inputStream, this.encoding);
        } finally {
            // The output stream may already be closed by writeGzipBody; this second close happens
            // in the finally block.
            if (inputStream != null) inputStream.close();
            if (outputStream != null) outputStream.close();
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Closing the GZIPOutputStream writes the gzip trailer and also closes the connection's output
     * stream, so the body is complete before the response is read.
     */
    protected static void writeGzipBody(OutputStream outputStream, String json, String encoding)
            throws IOException, InterruptedException {
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
        if (Thread.interrupted()) {
            // Closed even on interrupt, so the connection's output stream is not left open.
            gzipOutputStream.close();
            throw new InterruptedException("GZipHTTP writing Interrupted.");
        }
        gzipOutputStream.write(json.getBytes(encoding));
        gzipOutputStream.close();
    }
}
