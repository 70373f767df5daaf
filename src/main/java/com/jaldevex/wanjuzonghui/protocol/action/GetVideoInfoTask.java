/*
 * Fetches a video-info document over HTTP and plays the first usable stream it names. The
 * constructor shows a progress dialog. doInBackground issues a GET on the worker thread and
 * returns the body only for status 200, otherwise null. onPostExecute runs on the main thread: it
 * reads the "files" object, prefers mp4, then 3gphd, then m3u8, and starts VideoPlayerActivity
 * with the chosen URL. The dialog is dismissed in a finally block, so it closes whether parsing
 * succeeds, fails or finds nothing.
 */
package com.jaldevex.wanjuzonghui.protocol.action;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.weibo.net.Utility;
import com.jaldevex.wanjuzonghui.widget.videoview.VideoPlayerActivity;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoInfoTask extends AsyncTask<String, Integer, String> {
    private Context taskContext;
    private ProgressDialog progressDialog;

    /**
     * Shows the dialog at once, so the task should be created on the UI thread.
     */
    public GetVideoInfoTask(Context context) {
        taskContext = context;
        progressDialog = new ProgressDialog(taskContext);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first argument is used, and execute must get at least one URL or this index
        // fails.
        String url = urls[0];
        HttpGet httpRequest = new HttpGet(url);
        String strResult = null;
        HttpClient httpclient = null;
        try {
            httpclient = Utility.getNewHttpClient(taskContext);
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            // Any status other than 200 leaves strResult null, and onPostExecute then returns
            // without playing anything.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                strResult = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            // Shutting the client's connection manager down frees its connection, read or not.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return strResult;
    }

    @Override
    protected void onPostExecute(String result) {
        // 解析视频地址
        try {
            if (result == null) {
                return;
            }
            String videoUrl = "";
            // If "files" is absent, getJSONObject throws a JSONException, which the catch below
            // logs.
            JSONObject object = new JSONObject(result).getJSONObject("files");
            if (object.has("mp4")) {
                // Takes only the first segment's URL, for example files.mp4.segs[0].url.
                videoUrl = object.getJSONObject("mp4").getJSONArray("segs")
                        .getJSONObject(0).getString("url");
            } else if (object.has("3gphd")) {
                videoUrl = object.getJSONObject("3gphd").getJSONArray("segs")
                        .getJSONObject(0).getString("url");
            } else if (object.has("m3u8")) {
                // The m3u8 entry holds its URL directly, with no segs array.
                videoUrl = object.getJSONObject("m3u8").getString("url");
            }
            // An empty videoUrl means none of the three formats was present, so no activity is
            // started.
            if (result != null && !"".equals(videoUrl)) {
                // 播放视频
                Intent intent = new Intent(taskContext,
                        VideoPlayerActivity.class);
                intent.putExtra("videourl", videoUrl);
                taskContext.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        super.onPostExecute(result);
    }

}
