package mu.lab.tunet.util;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

import mu.lab.logging.Logger;
import mu.lab.tunet.MissingPlatformFeatureError;

public class HTTPUtilities {

	final static String LogTag = HTTPUtilities.class.getName();

	/**
	 * Runs the request on a separate thread and waits until deadline_nanos, a System.nanoTime()
	 * value. Timeouts and failures surface as HTTPConnectionError; success returns the body.
	 */
	protected static String sendRequest(String url, long deadline_nanos, String postData, String charset,
										boolean gzipEncoding) {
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
		// Splits the remaining time for join; e.g. 2,500,000,123 ns remaining gives 2500 ms and
		// 123 ns.
		long msecs = (deadline_nanos - current) / 1000000L;
		int nanos = (int)((deadline_nanos - current) % 1000000L);
		Thread t = new Thread(worker, "HTTP worker");
		t.start();

		// send HTTP request and receive response here

		try {
			// On timeout the worker is interrupted but not waited for, so it may keep running and
			// report its metrics later.
			t.join(msecs, nanos);
			if (t.isAlive()) {
				t.interrupt();
				throw new HTTPConnectionError(url, HttpURLConnection.HTTP_CLIENT_TIMEOUT,
						"HTTP request timeout, no interrupt.");
			}
		} catch (InterruptedException e) {
			throw new HTTPConnectionError(url, HttpURLConnection.HTTP_CLIENT_TIMEOUT,
					"HTTP request timeout, interrupted.");
		}

		// Returning from join makes the worker's result and error fields visible to this thread.
		HTTPConnectionError e = worker.getError();
		if (e != null){
			Logger.d(LogTag, String.format("HTTP request to %s failed with error:%n%s", url, e));
			throw e;
		}

		return worker.getResult();
	}

    public static String sendRequest(String url, long deadline_nanos, String postData, String charset) {
        return sendRequest(url, deadline_nanos, postData, charset, false);
    }

	public static String sendRequestUtf8(String url, String postData) {
		// Fixed budget of 10^10 ns, i.e. 10 seconds, using the gzip worker.
		return sendRequest(url, 10000000000L + System.nanoTime(), postData, "UTF-8", true);
	}

	public static String buildQuery(Map<String, String> requestParams, String enc)
            throws MissingPlatformFeatureError {
		return buildQuery(requestParams, null, enc);
	}

	/**
	 * Encoded pairs come first, then raw pairs, all joined by '&'. Raw values are appended
	 * unencoded, so callers must pre-encode them. Null maps are skipped, and both null gives "".
	 * E.g. {"a":"x y"} with raw {"b":"%41"} and UTF-8 gives "a=x+y&b=%41".
	 */
	public static String buildQuery(Map<String, String> requestParams,
                                    Map<String, String> rawRequestParams, String enc)
            throws MissingPlatformFeatureError {
		try {
			StringBuilder b = new StringBuilder();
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
			// Reached when enc is not a supported charset name.
			throw new MissingPlatformFeatureError(e);
		}
	}
}
