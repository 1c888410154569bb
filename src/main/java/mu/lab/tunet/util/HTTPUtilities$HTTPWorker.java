package mu.lab.tunet.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.exp.ExpOperations;

/**
 * Performs one request on the worker thread; the waiting thread reads result and error after join.
 * In the timing fields, -1 means a phase never started and -2 means it started but never finished.
 */
class HTTPWorker implements Runnable {

		protected final String url;
		protected final String postData;
		protected final String encoding;
		
		protected String result = null;
		protected HTTPConnectionError error = null;

        long connectTimeNanos = -1;
        long outputTimeNanos = -1;
        long inputTimeNanos = -1;
        long outputContentLength = -1;
        long inputContentLength = -1;

		public HTTPWorker(String url,
				String postData,
				String encoding) {
			this.url = url;
			this.postData = postData;
			this.encoding = encoding;
		}
		
		public String getResult() {
			return result;
		}
		
		public HTTPConnectionError getError() {
			return this.error;
		}
		
		@Override
		public void run() {
			try {
				result = performRequest();
			} catch (IOException | InterruptedException e) {
				error = new HTTPConnectionError(url, e);
			} catch (HTTPConnectionError e){
                error = e;
			}

            // Metrics are sent only once the connect phase has begun, and this includes failed
            // requests, which carry their error.
            if (connectTimeNanos != -1) {
                ExpOperations.collectHttp(url, connectTimeNanos,
                        outputTimeNanos, outputContentLength,
                        inputTimeNanos, inputContentLength,
                        error, TUNetApplication.getInstance());
            }
		}
		
		protected String performRequest()
				throws IOException, InterruptedException, HTTPConnectionError {
			HttpURLConnection connection = null;
			OutputStream out = null;
			InputStream in = null;
            // connect phase
            long connectTimeStart = -1, connectTimeReady = -1;
            // output phase
            long OStimeStart = -1, OStimeFinish = -1;
            // input phase
            long ISimeStart = -1, ISimeFinish = -1;

            try {
                connection = (HttpURLConnection) new URL(url).openConnection();


                if (postData != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    // The body is encoded before connecting, so the fixed length counts bytes in
                    // the given charset, not characters.
                    byte[] rawData = postData.getBytes(encoding);
                    connection.setFixedLengthStreamingMode(rawData.length);
                    this.outputContentLength = rawData.length;
                    // This is the last interrupt check before the network is touched;
                    // Thread.interrupted() also clears the flag.
                    if (Thread.interrupted()) {
                        connection.disconnect();
                        throw new InterruptedException("HTTP makeRequest Interrupted.");
                    }
                    connectTimeStart = System.nanoTime();
                    out = connection.getOutputStream(); // connect here
                    connectTimeReady = System.nanoTime();
                    OStimeStart = System.nanoTime();
                    writeStream(out, rawData);

                    OStimeFinish = System.nanoTime();
                } else {
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    if (Thread.interrupted()) {
                        connection.disconnect();
                        throw new InterruptedException("HTTP makeRequest Interrupted.");
                    }
                }
                int responseCode;
                // For GET the connection happens inside getResponseCode and is timed here; for
                // POST getOutputStream already connected.
                if (connectTimeStart == -1) {
                    connectTimeStart = System.nanoTime();
                    responseCode = connection.getResponseCode(); // connect if necessary
                    connectTimeReady = System.nanoTime();
                } else {
                    responseCode = connection.getResponseCode();
                }
                // Any status other than 200, including other 2xx codes, is treated as an error.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new HTTPConnectionError(url, responseCode, connection.getResponseMessage());
                }

                in = connection.getInputStream();
                ISimeStart = System.nanoTime();
                String content = readStream(in, encoding);
                ISimeFinish = System.nanoTime();
                // Uses the header length when the server sends one; otherwise the re-encoded text
                // length, which can differ from bytes received because readStream normalizes line
                // endings.
                inputContentLength = connection.getContentLength();
                if (inputContentLength == -1) {
                    inputContentLength = content.getBytes(encoding).length;
                }
                return content;
            } finally {
				if (in != null) {
                    in.close();
                }
				if (out != null) {
                    out.close();
                }
				if (connection != null) {
                    connection.disconnect();
                }

                // fill the time consumption field
                if (connectTimeStart != -1 && connectTimeReady != -1) {
                    this.connectTimeNanos = connectTimeReady - connectTimeStart;
                } else if (connectTimeStart != -1 || connectTimeReady != -1) {
                    this.connectTimeNanos = -2;
                }
                if (OStimeStart != -1 && OStimeFinish != -1) {
                    this.outputTimeNanos = OStimeFinish - OStimeStart;
                } else if (OStimeStart != -1 || OStimeFinish != -1) {
                    this.outputTimeNanos = -2;
                }
                if (ISimeStart != -1 && ISimeFinish != -1) {
                    this.inputTimeNanos = ISimeFinish - ISimeStart;
                } else if (ISimeStart != -1 || ISimeFinish != -1) {
                    this.inputTimeNanos = -2;
                }
			}
		}
		
		/**
		 * Joins lines with '\n' and adds no trailing newline, so "a\r\nb\n" becomes "a\nb".
		 * Interrupts are checked before reading and after each line; a readLine that is blocked is
		 * not broken by them.
		 */
		protected static String readStream(InputStream in, String charset)
				throws IOException, InterruptedException {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
			StringBuilder b = new StringBuilder();
			boolean atTop = true;
			if (Thread.interrupted()) {
				throw new InterruptedException("HTTP reading Interrupted.");
			}
			for (String l; (l = reader.readLine()) != null;){
				if (atTop){
					atTop = false;
				} else {
					b.append('\n');
				}
				b.append(l);
				if (Thread.interrupted()){
					reader.close();
					throw new InterruptedException("HTTP reading Interrupted.");
				}
			}
			reader.close();
			return b.toString();
		}

        /**
         * The interrupt is checked once before writing; the write itself is not broken by an
         * interrupt.
         */
        protected static void writeStream(OutputStream out, byte[] data)
                throws IOException, InterruptedException {
            if (Thread.interrupted()) {
                throw new InterruptedException("HTTP writing Interrupted.");
            }
            out.write(data);
            out.flush();
        }
	}
