/*
 * Performs a GET on an AsyncTask background thread and packs the outcome into a Result for
 * onPostExecute. Only the first parameter is used, as the URL, and the request carries
 * MtConfig.userAgent with 10-second connect and read timeouts. A 200 response is read line by line
 * into one string with success status. Any other code gives error status with a message as data.
 * An IOException or a failure while reading is stored as the exception, with error status.
 */
package com.zalrerex.sdk.http;

import android.os.AsyncTask;

import com.zalrerex.sdk.config.MtConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * get请求
 */
public class HttpFetchTask extends AsyncTask<String, Void, HttpFetchTask.Result<String>> {
    public final static int CONNECTION_TIMEOUT = 10 * 1000;//10 seconds
    public final static int READ_TIMEOUT = 10 * 1000;//10 seconds
    public final static String REQUEST_METHOD = "GET";

    @Override
    protected Result<String> doInBackground(String... params) {
        // Executing with no arguments throws ArrayIndexOutOfBoundsException here, before the try.
        String urlString = params[0];
        HttpURLConnection connection = null;
        InputStreamReader in = null;
        Result<String> result = new Result<>();
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", MtConfig.userAgent);
            connection.setRequestMethod(REQUEST_METHOD);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // For example, a 404 yields the data "request fail :404" with no exception set, so
                // callers must check the status rather than hasException.
                result.setResult(Result.STATUS_ERROR, "request fail :" + responseCode);
            } else {
                BufferedReader reader = null;
                try {
                    in  = new InputStreamReader(connection.getInputStream());
                    reader = new BufferedReader(in);
                    StringBuilder textBuilder = new StringBuilder();
                    String line;
                    // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
                    while ((line = reader.readLine()) != null) {
                        textBuilder.append(line);
                    }
                    result.setResult(Result.STATUS_SUCCESS, textBuilder.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Data stays null here, and setException switches the status to error.
                    result.setException(e);
                } finally {
                    try {
                        if (null != reader) reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result.setException(e);
        } finally {
            try {
                if (null != in) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != connection) connection.disconnect();
        }
        return result;
    }

    /**
     * Holds the status, data and exception of one fetch; the status is -1 until a setter runs, and
     * setException keeps any data already set.
     */
    public static final class Result<T> {
        public static int STATUS_SUCCESS = 0;
        public static int STATUS_ERROR = 1;
        private int status = -1;
        private T data;
        private Exception exception;

        public final int getStatus() {
            return status;
        }

        public final void setResult(int status, T data) {
            this.status = status;
            this.data = data;
        }

        public final void setException(Exception exception) {
            this.status = STATUS_ERROR;
            this.exception = exception;
        }

        public final T getData() {
            return data;
        }

        public final boolean hasException() {
            return exception != null;
        }

        public final Exception getException() {
            return exception;
        }
    }
}
