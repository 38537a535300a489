/*
 * Runs one POST request as an AsyncTask. onPreExecute shows a progress dialog on the main thread.
 * doInBackground sends the JSON body and reads the whole reply. onPostExecute closes the dialog
 * and either shows a failure toast or passes the text to the callback. Any IOException, including
 * a refused connection, becomes null, so the callback only sees a reply that was read in full.
 */
package webservice;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import callback.ResponseCallback;

/** POSTs a JSON object to a URL in the background and hands the response body to the callback. */
public class WebRequestTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final JSONObject body;
    private final String url;
    private final ResponseCallback callback;
    private ProgressDialog progressDialog;

    public WebRequestTask(Context context, JSONObject body, String url, ResponseCallback callback) {
        this.context = context;
        this.body = body;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(context, null, "Please wait...");
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // setDoOutput allows a request body; it has to be set before getOutputStream is
            // called.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            // For a status of 400 or above HttpURLConnection throws here, so server errors also
            // take the null path.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns −1 at end of stream, and only the n bytes actually read are copied.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    response.write(buffer, 0, n);
                }
            }
            return response.toString("UTF-8");
        } catch (IOException e) {
            Log.e("WebRequestTask", url, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        progressDialog.dismiss();
        if (response == null) {
            Toast.makeText(context, "Could not reach the server", Toast.LENGTH_LONG).show();
        } else {
            callback.onResponse(response);
        }
    }
}
