/*
 * Does a GET on the given address, reads the whole response body into memory in 4 KB chunks,
 * decodes it as UTF-8 and parses it as one JSON object. Every failure, from a malformed URL to a
 * body that is not an object, returns null from the catch.
 */
package prank.world.linkaadharwithpan.splash;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a JSON object over HTTP.
 */
public class JSONParser {

    /** Does a GET on url and parses the body; null on any failure. */
    public JSONObject getJSONFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            // An error status such as 404 makes getInputStream throw, which also yields null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // A body holding a JSON array or plain text throws a JSONException here, which the
            // catch turns into null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            // connection is still null when new URL fails, so disconnect runs only once a
            // connection was opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
