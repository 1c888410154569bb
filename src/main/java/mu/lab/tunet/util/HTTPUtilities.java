/*
 * Runs HTTP GET or POST requests on a separate worker thread, bounding each call by an absolute
 * System.nanoTime deadline. sendRequest picks a worker (GZipHttpWorker when gzip is requested),
 * starts it and joins until the deadline. It then rethrows the worker's stored error or returns
 * its stored body. The worker records per-phase timings and byte counts in its fields and hands
 * them to ExpOperations.collectHttp. buildQuery builds form-encoded key=value strings.
 */
package mu.lab.tunet.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.exp.ExpOperations;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

import logging.Logger;
import mu.lab.tunet.MissingPlatformFeatureError;

public class HTTPUtilities {

	final static String LogTag = HTTPUtilities.class.getName();

	/**
	 * deadline_nanos is an absolute System.nanoTime value, not a duration; a deadline already
	 * reached fails with HTTP_CLIENT_TIMEOUT before any thread starts.
	 */
	protected static String sendRequest(String url, long deadline_nanos, String postData, String charset,
										boolean gzipEncoding) throws HTTPConnectionError {
		HTTPWorker worker;
		if (gzipEncoding){
			worker = new GZipHttpWorker(url, postData, charset);
		} else {
			worker = new HTTPWorker(url, postData, charset);
		}

		long current;
		if ((current = System.nanoTime()) >= deadline_nanos){
			throw new HTTPConnectionError(url, HttpURLConnection.HTTP_CLIENT_TIMEOUT,
					"start make HTTP request after deadline");
		}
		// Splits the remaining time for Thread.join; e.g. 2,500,000,123 ns left gives msecs 2500
		// and nanos 123, and the remainder fits join's 0 to 999999 range because the difference is
		// positive.
		long msecs = (deadline_nanos - current) / 1000000L;
		int nanos = (int)((deadline_nanos - current) % 1000000L);
		Thread t = new Thread(worker, "HTTP worker");
		t.start();

		// send HTTP request and receive response here

		try {
			// join sets up a happens-before edge with the finished worker, so its plain result and
			// error fields are visible afterwards.
			t.join(msecs, nanos);
			// Still running at the deadline: the worker is interrupted so its interrupt checks can
			// stop it, and the caller gets a timeout without waiting further.
			if (t.isAlive()) {
				t.interrupt();
				throw new HTTPConnectionError(url, HttpURLConnection.HTTP_CLIENT_TIMEOUT,
						"HTTP request timeout, no interrupt.");
			}
		} catch (InterruptedException e) {
			// The calling thread itself was interrupted while waiting; this is reported with the
			// same client-timeout code.
			throw new HTTPConnectionError(url, HttpURLConnection.HTTP_CLIENT_TIMEOUT,
					"HTTP request timeout, interrupted.");
		}

		// Errors raised on the worker thread are stored there and rethrown on the caller's thread
		// after logging.
		HTTPConnectionError e = worker.getError();
		if (e != null){
			Logger.d(LogTag, String.format("HTTP request to %s failed with error:%n%s", url, e));
			throw e;
		}

		return worker.getResult();
	}

    public static String sendRequest(String url, long deadline_nanos, String postData, String charset)
            throws HTTPConnectionError {
        return sendRequest(url, deadline_nanos, postData, charset, false);
    }

	public static String sendRequestUtf8(String url, String postData) throws HTTPConnectionError {
		// Fixed budget of 10 seconds (10^10 ns) from now, UTF-8 encoding and the gzip worker.
		return sendRequest(url, 10000000000L + System.nanoTime(), postData, "UTF-8", true);
	}

	public static String buildQuery(Map<String, String> requestParams, String enc)
            throws MissingPlatformFeatureError {
		return buildQuery(requestParams, null, enc);
	}

	/**
	 * Keys from both maps and values from requestParams are URL-encoded, while rawRequestParams
	 * values are appended unescaped. Encoded pairs come first, each in map iteration order. E.g.
	 * {"a b": "x&y"} plus raw {"t": "1%2B2"} in UTF-8 gives a+b=x%26y&t=1%2B2. Two null or empty
	 * maps give an empty string.
	 */
	public static String buildQuery(Map<String, String> requestParams,
                                    Map<String, String> rawRequestParams, String enc)
            throws MissingPlatformFeatureError {
		try {
			StringBuilder b = new StringBuilder();
			// atTop is shared by both loops, so '&' is placed only between pairs, including across
			// the switch from encoded to raw pairs.
			boolean atTop = true;
			// no component include name-field should be null
			if (requestParams != null) {
				for (Map.Entry<String, String> e : requestParams.entrySet()) {
					if (atTop){
						atTop = false;
					} else {
						b.append("&");
					}
					b.append(URLEncoder.encode(e.getKey(), enc));
					b.append("=");
					b.append(URLEncoder.encode(e.getValue(), enc));
				}
			}
            if (rawRequestParams != null) {
                for (Map.Entry<String, String> e : rawRequestParams.entrySet()) {
                    if (atTop) {
                        atTop = false;
                    } else {
                        b.append("&");
                    }
                    b.append(URLEncoder.encode(e.getKey(), enc));
                    b.append("=");
                    b.append(e.getValue());
                }
            }
            return b.toString();
		} catch (UnsupportedEncodingException e) {
			throw new MissingPlatformFeatureError(e);
		}
	}

    /**
     * Performs one request and keeps its outcome in fields instead of throwing, because the
     * spawning thread reads them after join.
     */
    static class HTTPWorker implements Runnable {

        protected final String url;
        protected final String postData;
        protected final String encoding;

        protected String result = null;
        protected HTTPConnectionError error = null;

        /**
         * Phase timings in nanoseconds: -1 means the phase never started; -2 means only one of its
         * two marks was recorded, e.g. after an exception mid-phase.
         */
        long connectTimeNanos = -1;
        long outputTimeNanos = -1;
        long inputTimeNanos = -1;
        /**
         * Request body size, set only for POST, and response size; both stay -1 while unknown.
         */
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
                // I/O and interruption failures are wrapped with the URL; an HTTPConnectionError
                // from a non-200 status is kept as is.
                error = new HTTPConnectionError(url, e);
            } catch (HTTPConnectionError e){
                error = e;
            }

            // Statistics are reported only when connect timing was at least started, and they
            // include the error if there is one.
            if (connectTimeNanos != -1) {
                ExpOperations.collectHttp(url, connectTimeNanos,
                        outputTimeNanos, outputContentLength,
                        inputTimeNanos, inputContentLength,
                        error, TUNetApplication.getInstance());
            }
        }

        /**
         * HttpURLConnection connects lazily: for POST at getOutputStream, for GET at
         * getResponseCode, so the connect timer wraps whichever call comes first.
         */
        protected String performRequest()
                throws IOException, InterruptedException, HTTPConnectionError {
            HttpURLConnection connection = null;
            OutputStream out = null;
            InputStream in = null;
            // connect phase
            long connectTimeStart = -1, connectTimeReady = -1;
            // output phase
            long outputTimeStart = -1, outputTimeFinish = -1;
            // input phase
            long inputTimeStart = -1, inputTimeFinish = -1;

            try {
                connection = (HttpURLConnection) new URL(url).openConnection();


                if (postData != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    // The body is encoded once so the fixed streaming length matches the bytes
                    // sent; e.g. "é" in UTF-8 is 2 bytes, not 1 char.
                    byte[] rawData = postData.getBytes(encoding);
                    connection.setFixedLengthStreamingMode(rawData.length);
                    this.outputContentLength = rawData.length;
                    // Checking before connecting lets a timed-out request stop without opening a
                    // connection; Thread.interrupted also clears the flag.
                    if (Thread.interrupted()) {
                        connection.disconnect();
                        throw new InterruptedException("HTTP makeRequest Interrupted.");
                    }
                    connectTimeStart = System.nanoTime();
                    out = connection.getOutputStream(); // connect here
                    connectTimeReady = System.nanoTime();
                    outputTimeStart = System.nanoTime();
                    writeStream(out, rawData);

                    outputTimeFinish = System.nanoTime();
                } else {
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    if (Thread.interrupted()) {
                        connection.disconnect();
                        throw new InterruptedException("HTTP makeRequest Interrupted.");
                    }
                }
                int responseCode;
                if (connectTimeStart == -1) {
                    connectTimeStart = System.nanoTime();
                    responseCode = connection.getResponseCode(); // connect if necessary
                    connectTimeReady = System.nanoTime();
                } else {
                    responseCode = connection.getResponseCode();
                }
                // Any status other than 200, including other 2xx codes, fails with the server's
                // code and message.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new HTTPConnectionError(url, responseCode, connection.getResponseMessage());
                }

                in = connection.getInputStream();
                inputTimeStart = System.nanoTime();
                String content = readStream(in, encoding);
                inputTimeFinish = System.nanoTime();
                // getContentLength returns -1 when the length header is absent; the size is then
                // taken from the decoded text re-encoded in the same charset.
                inputContentLength = connection.getContentLength();
                if (inputContentLength == -1) {
                    inputContentLength = content.getBytes(encoding).length;
                }
                return content;
            } finally {
                // Cleanup and timing fill run on success and failure alike, so partial timings
                // still reach run when the request throws.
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
                    // Both marks present gives elapsed time, e.g. start 1000 and ready 1800 gives
                    // 800; only one present gives -2.
                    this.connectTimeNanos = connectTimeReady - connectTimeStart;
                } else if (connectTimeStart != -1 || connectTimeReady != -1) {
                    this.connectTimeNanos = -2;
                }
                if (outputTimeStart != -1 && outputTimeFinish != -1) {
                    this.outputTimeNanos = outputTimeFinish - outputTimeStart;
                } else if (outputTimeStart != -1 || outputTimeFinish != -1) {
                    this.outputTimeNanos = -2;
                }
                if (inputTimeStart != -1 && inputTimeFinish != -1) {
                    this.inputTimeNanos = inputTimeFinish - inputTimeStart;
                } else if (inputTimeStart != -1 || inputTimeFinish != -1) {
                    this.inputTimeNanos = -2;
                }
            }
        }

        /**
         * Joins lines with '\n' and drops the final terminator, so "a\r\nb\n" becomes "a\nb".
         * Interruption is checked before reading and after each line.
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

        protected static void writeStream(OutputStream out, byte[] data)
                throws IOException, InterruptedException {
            if (Thread.interrupted()) {
                throw new InterruptedException("HTTP writing Interrupted.");
            }
            out.write(data);
            out.flush();
        }
    }
}
