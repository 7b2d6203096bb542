/*
 * Performs one update-check HTTP GET on a background thread and turns the XML reply into a
 * StubData. run() starts the task on the shared AsyncTask thread pool with the URL given to
 * setUrl. doInBackground connects, reads the whole body and fills StubData from known tag names.
 * onPostExecute then stamps the cache time in SettingStorage and hands the result, possibly null,
 * to the listener given to setListener. Both setters must be called before run(), because the URL
 * is read when the task starts and the listener when it finishes.
 */
package com.samsung.android.authfw.common.appupdate;

import android.os.AsyncTask;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.appupdate.StubListener.StubRequestListener;
import com.samsung.android.authfw.pass.storage.SettingStorage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class StubRequest extends AsyncTask<String, Void, StubData> {
    private static final String APP_ID = "appId";
    private static final String CONTENT_SIZE = "contentSize";
    private static final String PRODUCE_NAME = "productName";
    private static final String PRODUCT_ID = "productId";
    private static final String RESULT_CODE = "resultCode";
    private static final String RESULT_MSG = "resultMsg";
    private static final String TAG = StubRequest.class.getSimpleName();
    private static final String VERSION_CODE = "versionCode";
    private static final String VERSION_NAME = "versionName";
    private StubRequestListener mListener;
    private String mUrl;

    /**
     * Runs on the main thread after doInBackground. The timestamp is written even when the request
     * failed and stubData is null, so the cache time moves forward after failed checks as well.
     */
    @Override
    public void onPostExecute(StubData stubData) {
        SettingStorage.setStubUpdateCheckCacheTimeStamp(System.currentTimeMillis());
        this.mListener.onResult(stubData);
    }

    @Override
    public StubData doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        StubData stubData = new StubData();
        try {
            // Only the first parameter is used; run() always passes exactly one URL.
            String url = params[0];
            CommonLog.d(TAG, "StubRequest: " + url);
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setInstanceFollowRedirects(true);
            int status = urlConnection.getResponseCode();
            // Any status other than 200 is turned into an IOException so it takes the failure path
            // below, which disconnects and returns null.
            if (HttpURLConnection.HTTP_OK != status) {
                throw new IOException("status code " + status + " != " + HttpURLConnection.HTTP_OK);
            }
        } catch (IOException e) {
            CommonLog.e(TAG, "Open connection, " + e.toString());
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            return null;
        }
        // The body is read only after the status check has passed. The reader is closed by
        // try-with-resources and the connection by the finally block, on success and on failure
        // alike.
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder responseData = new StringBuilder();
            // Line breaks are dropped when lines are joined, so text content that spans several
            // lines arrives without them.
            while (true) {
                String str = in.readLine();
                if (str == null) {
                    break;
                }
                CommonLog.d(TAG, str);
                responseData.append(str);
            }
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(responseData.toString()));
            // Walks the parser events until event type 1 and acts only on events of type 2. Their
            // tag names are mapped to an index, and the index to a setter.
            for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                if (eventType == 2) {
                    String name = parser.getName();
                    int i;
                    // Tag names are matched exactly and case-sensitively. Unknown tags map to -1
                    // and are skipped, and if a tag appears twice, the later text wins.
                    switch (name) {
                        case APP_ID:
                            i = 0;
                            break;
                        case RESULT_CODE:
                            i = 1;
                            break;
                        case RESULT_MSG:
                            i = 2;
                            break;
                        case VERSION_CODE:
                            i = 3;
                            break;
                        case VERSION_NAME:
                            i = 4;
                            break;
                        case CONTENT_SIZE:
                            i = 5;
                            break;
                        case PRODUCT_ID:
                            i = 6;
                            break;
                        case PRODUCE_NAME:
                            i = 7;
                            break;
                        default:
                            i = -1;
                            break;
                    }
                    switch (i) {
                        case 0:
                            // nextText() reads the element's text and leaves the parser on its end
                            // tag, so the loop's next() moves past the whole element.
                            stubData.setAppId(parser.nextText());
                            break;
                        case 1:
                            stubData.setResultCode(parser.nextText());
                            break;
                        case 2:
                            stubData.setResultMsg(parser.nextText());
                            break;
                        case 3:
                            stubData.setVersionCode(parser.nextText());
                            break;
                        case 4:
                            stubData.setVersionName(parser.nextText());
                            break;
                        case 5:
                            stubData.setContentSize(parser.nextText());
                            break;
                        case 6:
                            stubData.setProductId(parser.nextText());
                            break;
                        case 7:
                            stubData.setProductName(parser.nextText());
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (IOException | XmlPullParserException e) {
            CommonLog.e(TAG, "Parse result, " + e.toString());
            return null;
        } finally {
            urlConnection.disconnect();
        }
        return stubData;
    }

    public StubRequest() {
    }

    /**
     * The URL is passed as the single task parameter. An AsyncTask can be executed only once, so
     * each check needs a new StubRequest.
     */
    public void run() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{this.mUrl});
    }

    public void setListener(StubRequestListener listener) {
        this.mListener = listener;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
}
