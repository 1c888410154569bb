package mu.lab.tunet.exp;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;

import logging.Logger;
import mu.lab.tunet.exp.records.Record;
import mu.lab.tunet.util.HTTPConnectionError;

/**
 * Stores the research part's records, as JSON rows of StorageDatabaseHelper's storageDataTable.
 */
public class ExpOperations {
    private static final String LogTag = ExpOperations.class.getName();

    /**
     * The metrics of one HTTP request; a time of -1 means the phase never started, -2 that it
     * never finished.
     */
    static class HttpRecord extends Record {
        String url;
        long connectTimeNanos, outputTimeNanos, outputContentLength, inputTimeNanos, inputContentLength;
        String error;
    }

    /**
     * Called on the HTTP worker thread after each request that began to connect; never throws.
     */
    public static void collectHttp(String url, long connectTimeNanos, long outputTimeNanos,
                                   long outputContentLength, long inputTimeNanos,
                                   long inputContentLength, HTTPConnectionError error,
                                   Context context) {
        try {
            HttpRecord record = new HttpRecord();
            record.url = url;
            record.connectTimeNanos = connectTimeNanos;
            record.outputTimeNanos = outputTimeNanos;
            record.outputContentLength = outputContentLength;
            record.inputTimeNanos = inputTimeNanos;
            record.inputContentLength = inputContentLength;
            record.error = error == null ? null : error.toString();
            store(context, record);
        } catch (Exception e) {
            Logger.warn(LogTag, "cannot record HTTP metrics", e);
        }
    }

    static synchronized void store(Context context, Record record) {
        StorageDatabaseHelper helper = new StorageDatabaseHelper(context.getApplicationContext());
        try {
            ContentValues values = new ContentValues();
            values.put("data", new Gson().toJson(record));
            helper.getWritableDatabase().insert("storageDataTable", null, values);
        } finally {
            helper.close();
        }
    }
}
