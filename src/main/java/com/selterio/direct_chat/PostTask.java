/*
 * Runs one HTTP request off the main thread. execute passes a URL, doInBackground calls request on
 * a worker thread, and onPostExecute hands the result to a ResponseCallback on the main thread.
 * The method is fixed to POST, and any headers map given to the constructor is serialized as a
 * JSON object and written as the request body. Only a 200 reply yields a body; any other status or
 * an exception yields null, which is logged instead of delivered.
 */
package com.selterio.direct_chat;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class PostTask extends AsyncTask {
    private ResponseCallback<String> callback;
    private String method;
    private Context context;

    /**
     * JSON form of the constructor's map; it stays null when the map is null, and then no body is
     * written.
     */
    JSONObject params;

    public PostTask(ResponseCallback<String> callback, Map<String, String> headers, Context context) {
        this.callback = callback;
        this.context = context;
        this.method = "POST";

        if(headers != null)
            this.params = new JSONObject(headers);
    }

    /**
     * Joins lines without line breaks, so a multi-line reply arrives as one line. A read error
     * keeps the text read so far.
     */
    private String readStream(InputStream is) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            while ((line = rd.readLine()) != null)
                sb.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Only the first string is used, as the full URL including any query string.
     */
    protected String request(String... strings) {
        String res = null;

        try {
            HttpURLConnection connection;
            URL url = new URL(strings[0]);
            connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod(method);

            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);

            if (method.equals("GET")) {
                connection.setRequestProperty("Content-length", "0");
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/50.0.2661.102 Safari/537.36");
            }

            // The body is written and flushed before getResponseCode sends the request and reads
            // the status.
            if (params != null) {
                OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                wr.write(params.toString());
                wr.flush();
            }

            int status = connection.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK)
                res = readStream(new BufferedInputStream(connection.getInputStream()));
        } catch (Exception e) {
            Log.d("Exception Background-:", e.getLocalizedMessage());
        }

        return res;
    }

    /**
     * Calls the base onPostExecute, then passes a non-null body to the callback; a null body or a
     * null callback only logs.
     */
    protected void deliver(String res) {
        super.onPostExecute(res);

        if (callback != null && res != null)
            callback.onResponse(res);
        else Log.d("Exception:-", "Server unavailable.");
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The varargs array is cast to String[], so execute must be given Strings.
        return request((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliver((String) o);
    }
}
