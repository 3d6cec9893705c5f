/*
 * Sends one signed HTTPS POST on a background thread and hands the response text, or the caught
 * exception, to a listener on the UI thread. The constructor stores the parameters and listener
 * and stamps a task id. Running the task calls doInBackground, which passes the stored params to
 * sendRequest, and onPostExecute forwards the returned result. sendRequest builds a JSON body from
 * the interface parameters, signs the Host and Content-Type headers, then adds the common
 * authentication headers and the Authorization value before sending. The request time is kept for
 * callers to read once the task has finished.
 */
package com.tencent.cloud.qcloudasrsdk.onesentence.network;

import android.os.AsyncTask;

import com.tencent.cloud.qcloudasrsdk.onesentence.network.utils.QCloudSignUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

public class QCloudRecognizeBaseAsyncTask extends AsyncTask<String, Void, QCloudRecognizeResult> {
    /**
     * Nothing in this class changes the seed, so an id is the creation time in milliseconds; for
     * example, two tasks built in the same millisecond both get the same id.
     */
    private static int taskIdSeed = 0;
    private QCloudRecognizeBaseAsyncTaskListener listener;
    private QCloudCommonParams params;
    private String secretKey;

    public QCloudCommonParams getParams() {
        return params;
    }

    public long taskId;

    public long getTaskId() {
        return taskId;
    }

    /**
     * Milliseconds from just before opening the connection until the whole body has been read. It
     * is set only on the success path, so it keeps its old value, 0 on a new task, when the
     * request throws.
     */
    private double requestDuration;

    public double getRequestDuration() {
        return requestDuration;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public QCloudRecognizeBaseAsyncTask(QCloudCommonParams params, QCloudRecognizeBaseAsyncTaskListener listener,String secretKey) {
        this.params = params;
        this.listener = listener;
        this.secretKey=secretKey;
        this.taskId = generateTaskId();
    }

    /**
     * 创建taskId
     */
    public long generateTaskId() {
        return taskIdSeed + System.currentTimeMillis();
    }

    public QCloudRecognizeResult sendRequest(QCloudCommonParams params) {
        System.out.println("sendRequest thread id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());

        HttpURLConnection urlConnection = null;
        Map paramsMap = params.thisInterfaceParams();
        Map commonMap = params.commonParamsForV3Authentication();
        String json = QCloudSignUtil.jsonString(paramsMap);
        TreeMap<String, String> signParams = new TreeMap<String, String>();
        signParams.put("Host", params.getHost());
        signParams.put("Content-Type", "application/json; charset=utf-8");

        // At this point the signer sees only Host and Content-Type. Merging the common parameters
        // or Authorization first would feed them into the signature as well.
        String sign = QCloudSignUtil.sign(signParams,params);

        signParams.putAll(commonMap);
        signParams.put("Authorization", sign);
        String httpsURLStr = "https://" + params.getHost();
        StringBuilder result = new StringBuilder();
        final double startTime = System.currentTimeMillis();
        try {
            URL url = new URL(httpsURLStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // The TreeMap sends headers in sorted key order. Values go through string
            // concatenation, so a null value becomes the text "null".
            for (Map.Entry entry : signParams.entrySet()) {
                urlConnection.setRequestProperty(entry.getKey().toString(), "" + entry.getValue());
            }
            urlConnection.setRequestProperty("User-Agent",  "Android-sdk-v3.1.4");
            OutputStream os = urlConnection.getOutputStream();
            // getBytes without an argument encodes with the platform default charset, even though
            // the header declares UTF-8.
            os.write(json.getBytes());
            os.flush();
            // For an HTTP error status, getInputStream throws, so the server's error reply arrives
            // in the catch block as an exception result, not as body text.
            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line;
            // readLine strips line breaks, so the stored result is the body with its lines joined
            // together.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            final double endTime = System.currentTimeMillis();
            requestDuration = endTime - startTime;
            QCloudRecognizeResult resultObj = new QCloudRecognizeResult();
            resultObj.setResult(result.toString());
            return resultObj;
        } catch (Exception e) {
            e.printStackTrace();
            QCloudRecognizeResult resultObj = new QCloudRecognizeResult();
            resultObj.setException(e);
            return resultObj;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            System.out.println("sendRequest finally thread id:" + Thread.currentThread().getId() + " name:" + Thread.currentThread().getName());
        }
    }

    @Override
    protected void onCancelled(QCloudRecognizeResult result) {
        super.onCancelled(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected QCloudRecognizeResult doInBackground(String... strings) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(QCloudRecognizeResult result) {
        super.onPostExecute(result);
        // This runs on the UI thread. The task itself is passed along so the listener can read its
        // id, params or request duration.
        if (this.listener != null) {
            listener.recognizeResult(this, result.getResult(), result.getException());
        }
    }
}
