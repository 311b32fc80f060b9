/*
 * Posts a JSON string to a URL on AsyncTask's shared thread pool using HttpURLConnection and
 * delivers the reply through Volley listener interfaces, though no Volley request queue is
 * involved. Each body is compared with the static Utils.lastRequest, which all tasks share.
 * doInBackground returns either the response text or an exception message, and onPostExecute picks
 * success or error solely by whether that text parses as a JSON object.
 */
package com.garranex.manis.mobile.payment.volley;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garranex.manis.mobile.payment.helpers.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestVolley {
    private Context context;

    public RequestVolley(Context context) {
        this.context = context;
    }

    /**
     * Body and URL are passed as varargs in that order and read back as params[0] and params[1]; a
     * new task is created per call because an AsyncTask can execute only once.
     */
    public void sendRequest(String url, JSONObject req, Response.Listener sucListener, Response.ErrorListener errListener) {
        TaskRequest task = new TaskRequest(context, sucListener, errListener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req.toString(), url);
    }

    class TaskRequest extends AsyncTask<String, Integer, String> {
        private Response.Listener successListener;
        private Response.ErrorListener errListener;
        private Context context;


        public TaskRequest(Context context, Response.Listener successListener, Response.ErrorListener errListener) {
            this.context = context;
            this.successListener = successListener;
            this.errListener = errListener;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected String doInBackground(String... params) {
            String res = "";
            try {
                URL url = new URL(params[1]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Both timeouts are in milliseconds, so connecting and reading may each wait up to
                // 250 seconds.
                connection.setConnectTimeout(250000);
                connection.setReadTimeout(250000);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestMethod("POST");
                OutputStreamWriter outputStreamWriter;
                // a body identical to the previous request is replaced by an error marker
                if (Utils.lastRequest.equals(params[0])) {
                    JSONObject json = new JSONObject();
                    json.put("error", "cb5e100e5a9a3e7f6d1fd97512215282");

                    outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                    outputStreamWriter.write(json.toString());
                    outputStreamWriter.flush();
                } else {
                    outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                    outputStreamWriter.write(params[0]);
                    outputStreamWriter.flush();
                    Utils.lastRequest = params[0];
                }
                outputStreamWriter.close();
                connection.connect();
                // Any status other than 200 leaves res empty, which onPostExecute then reports as
                // an error with an empty message.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    // The reply is decoded with the platform default charset and its lines are
                    // joined without separators.
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charset.defaultCharset());
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuffer stringBuffer = new StringBuffer();
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuffer.append(line);
                    }
                    res = stringBuffer.toString();
                    bufferedReader.close();
                    inputStreamReader.close();
                    inputStream.close();
                }
                connection.disconnect();
            } catch (SSLHandshakeException el) {
                el.printStackTrace();
                res = String.valueOf(el.getMessage());

            } catch (Exception ex) {
                ex.printStackTrace();
                // String.valueOf turns a null message into the text null, so onPostExecute always
                // receives a non-null string.
                res = String.valueOf(ex.getMessage());

            }
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            try {
                // only valid JSON is passed to the success listener
                new JSONObject(res);
                successListener.onResponse(res);
            } catch (JSONException e) {
                VolleyError volleyError = new VolleyError(res);
                errListener.onErrorResponse(volleyError);
            }
        }
    }

}
