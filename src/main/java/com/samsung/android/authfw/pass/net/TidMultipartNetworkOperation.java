/*
 * Builds one multipart HTTP request that carries the TID token, the certificates, the encrypted
 * values and any file parts, then relays its outcome to a NetworkOperationResponseListenerV2. The
 * constructor assembles the request once and registers this object as both its success and error
 * listener. sendRequest therefore only has to put the stored request on the app's shared Volley
 * queue. Volley later calls onResponse or onErrorResponse, and each of those forwards one callback
 * to the listener.
 */
package com.samsung.android.authfw.pass.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Optional;
import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkImplResponse;
import com.samsung.android.authfw.common.net.NetworkImplResponseMultipartRequest;
import com.samsung.android.authfw.common.net.NetworkOperation;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListenerV2;
import com.samsung.android.authfw.common.net.VolleyQueues;

import java.util.HashMap;
import java.util.Map;

public class TidMultipartNetworkOperation
    implements Response.ErrorListener, Response.Listener<NetworkImplResponse>, NetworkOperation {

  private final static String TAG = "TidMultipartNetworkOperation";
  private final NetworkOperationResponseListenerV2 mNetworkOperationResponseListener;
  private final NetworkImplResponseMultipartRequest mRequest;

  /**
   * The parameter names sent to the server differ from the argument names: encryptedSE goes out as
   * eSEK, deviceRootKeyCert as drkCert, fwTidAccountKeyCert as fwTidCert and resultType as
   * selfieLiveness. Keep this mapping when renaming arguments.
   */
  public TidMultipartNetworkOperation(
      String callbackUrl,
      String spTidToken,
      String deviceRootKeyCert,
      String fwTidAccountKeyCert,
      String encryptedSE,
      String encryptedPI,
      String encryptedScramblingKey,
      Map<String, byte[]> multipartFiles,
      String piMatchedString,
      String eDocInfo,
      String resultType,
      String svcEventId,
      NetworkOperationResponseListenerV2 listener) {
    mNetworkOperationResponseListener = listener;
    NetworkImplResponseMultipartRequest.Builder requestBuilder =
        NetworkImplResponseMultipartRequest.builder()
            .setUrl(callbackUrl)
            .setSuccessListener(this)
            .setErrorListener(this)
            .addParameter("spTidToken", spTidToken)
            .addParameter("drkCert", deviceRootKeyCert)
            .addParameter("fwTidCert", fwTidAccountKeyCert)
            .addParameter("eSEK", encryptedSE)
            .addParameter("ePI", encryptedPI)
            .addParameter("eScramblingKey", encryptedScramblingKey)
            .addParameter("piMatched", piMatchedString)
            .addParameter("svcEventId", svcEventId)
            .addParameter("eDocInfo", eDocInfo)
            .addParameter("selfieLiveness", resultType);
    // A missing file map is treated as empty
    for (Map.Entry<String, byte[]> file : Optional.fromNullable(multipartFiles).or(new HashMap<String, byte[]>())
        .entrySet()) {
      // Each map key becomes the part name and each byte array becomes that part's content.
      requestBuilder.addFile(file.getKey(), file.getValue());
    }
    // The request is built only here, and onErrorResponse reads its URL back for logging.
    mRequest = requestBuilder.build();
  }

  @Override public void onErrorResponse(VolleyError error) {
    // A null networkResponse means no HTTP reply arrived, for example on a timeout or connection
    // failure, and this is reported as -2. Any reply that has a status code is reported as -1.
    if (error.networkResponse == null) {
      PSLog.e(TAG, "networkResponse is null");
      mNetworkOperationResponseListener.onError(-2);
      return;
    }
    PSLog.d(TAG, "CallbackUrl was " + mRequest.getUrl());
    PSLog.e(TAG, error.getMessage() + " | " + error.networkResponse.statusCode);
    mNetworkOperationResponseListener.onError(-1);
  }

  @Override public void onResponse(NetworkImplResponse response) {
    PSLog.v(TAG, "onResponse : statusCode : " + response.getStatusCode());
    // Only the body is passed on. The status code is logged but not checked, so whatever Volley
    // delivers as a success reaches onResult.
    mNetworkOperationResponseListener.onResult(response.getData());
  }

  @Override public void sendRequest() {
    // Queues the request built in the constructor on the singleton queue obtained with the
    // application context. The result arrives later through the two listener methods above.
    VolleyQueues.getInstance(AuthFwApp.getAppContext()).addRequest(mRequest);
  }
}
