/*
 * Sends one file to a URL as a multipart/form-data POST on a background thread and reports the
 * outcome to an UploadListener on the main thread. The constructor copies the path and URL from an
 * Upload. doInBackground calls uploadVideo, which returns either the server's response body or an
 * error text. onPostExecute then parses that string as JSON and calls success when its errormsg
 * field is the text "null", otherwise error.
 */
package com.cydatra.fiery.custom.upload;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAsyncTask extends AsyncTask<Void, Void, String> {

    UploadListener listener;
    String filePath;
    URL uploadUrl;

    public UploadAsyncTask(Upload upload, UploadListener listener) {
        this.listener = listener;
        this.filePath = upload.getFilePath();
        this.uploadUrl = upload.getUploadUrl();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(Void... voids) {
        return uploadVideo(filePath, uploadUrl);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if(listener!=null){
            try{
                JSONObject jsonObject = new JSONObject(result);
                // A JSON object without errormsg makes getString throw, so it lands in the catch
                // below and the whole body goes to error.
                if(jsonObject.getString("errormsg").equals("null")){
                    listener.success();
                }else{
                    listener.error(jsonObject.getString("errormsg"));
                }

            }catch(JSONException e){
                // A result that is not JSON is the failure's own text, e.g. "Could not upload".
                listener.error(result);
            }
        }
    }

    /**
     * Always returns a string: the joined response lines on HTTP 200, "Could not upload" on any
     * other status, "file not found!" when the path is not a regular file, or an exception's
     * message.
     */
    public String uploadVideo(String filePath, URL url) {

        HttpURLConnection urlConnection = null;
        DataOutputStream outputStream;
        String pathToOurFile = filePath;
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        // Caps each read at 1 MiB (1,048,576 bytes), so a 3.5 MiB file goes out as chunks of 1, 1,
        // 1 and 0.5 MiB instead of one large array.
        int maxBufferSize = 1 * 1024 * 1024;
        File file = new File(filePath);
        if (!file.isFile()) {
            return "file not found!";
        }
        try {

            FileInputStream fileInputStream = new FileInputStream(file);


            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
            // The same boundary must open the part, appear in the Content-Type header and close
            // the body with a trailing "--".
            String boundary = "*****";
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            urlConnection.setRequestProperty("file", pathToOurFile);

            // Getting the output stream starts the request, so every header above has to be set
            // before this line.
            outputStream = new DataOutputStream(urlConnection.getOutputStream());
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"" + ";filename=\"" + pathToOurFile + "\"\r\n");
            // The empty line ends the part's headers; the file bytes follow directly.
            outputStream.writeBytes("\r\n");

            bytesAvailable = fileInputStream.available();

            Log.i("Huzza", "Initial .available : " + bytesAvailable);

            // Sizes the buffer from what the stream reports as left; for an empty file the size is
            // 0, the first read returns 0 and the loop is skipped, sending an empty part.
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];

            // Read file
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {

                outputStream.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--" + boundary + "--" + "\r\n");

            // Reading the status code completes the request and waits for the server's reply.
            int serverResponseCode = urlConnection.getResponseCode();
            fileInputStream.close();
            outputStream.flush();
            outputStream.close();
            String result = "";
            if (serverResponseCode == HttpURLConnection.HTTP_OK) {

                StringBuilder sb = new StringBuilder();
                try {
                    // Lines are appended without separators, so a multi-line JSON reply is still
                    // one parsable string.
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                } catch (Exception e) {
                    // A failed read leaves whatever was read so far as the result.
                    Log.e(e.getMessage(), "upload err");
                }

                result = sb.toString();
            } else {
                result = "Could not upload";
            }
            return result;

        } catch (MalformedURLException ex) {
            // Uses a fixed label when the exception has no message, so the result passed to
            // onPostExecute is not null.
            return ex.getMessage() != null ? ex.getMessage() : "MalformedURLException";

        } catch (Exception e) {
            return e.getMessage() != null ? e.getMessage() : "Exception";
        }
    }
}
