/*
 * Shared base for service operations that talk to the server. It owns a PassConnection, sends the
 * request body a subclass builds, and routes the reply to the subclass's completeServerResponse or
 * an error to sendErrorCode. It also assembles the partner audit data attached to requests, and it
 * builds the server auth token assertion and has the operation verify it. The service event and
 * user ids are copied from the operation when it is constructed.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import android.content.Intent;
import android.provider.Settings;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Helper.StorageHelper;
import com.samsung.android.authfw.pass.Networks.Message.LocationDetail;
import com.samsung.android.authfw.pass.Networks.Message.PartnerAuditSupport;
import com.samsung.android.authfw.pass.Networks.Message.TimezoneDetail;
import com.samsung.android.authfw.pass.Networks.Message.UviDetail;
import com.samsung.android.authfw.pass.Networks.PassConnection;
import com.samsung.android.authfw.pass.Networks.ServerResponseListener;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAuthAuthToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCertificate;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvNonce;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvServerAuthAuthTokenAssertion;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSignature;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class SvcOperations extends Operations {
	/**
	 * StorageHelper key under which the last issued audit event id is kept between calls.
	 */
	private static final String KEY_TRANSACTION_EVENT_ID = "key_transaction_event_id";
	
	private PassConnection mConnection = null;
	protected String mSvcEventId = null;
	protected String mSvcUserId = null;

	public SvcOperations(AuthenticateOperation operation) {
		super(operation);

		mConnection = new PassConnection(mContext);
		mSvcEventId = operation.getSvcEventId();
		mSvcUserId = operation.getSvcUserId();

		setCommonServerParameter();
	}

	/**
	 * Each call returns the stored value plus one and saves it back. When nothing is stored (0),
	 * the current time in milliseconds is the seed: at time 1000 the first call returns 1001 and
	 * the next 1002.
	 */
	private long getAuthEventId() {
		long previousEventId = StorageHelper.getLongSettings(KEY_TRANSACTION_EVENT_ID, 0L);
		if (0L == previousEventId) {
			previousEventId = System.currentTimeMillis();
		}
		long newEventId = previousEventId + 1;
		StorageHelper.setSettings(KEY_TRANSACTION_EVENT_ID, newEventId);
		
		return newEventId;
	}
	
	/**
	 * The auth and registration dates are formatted from the same instant, so they are always
	 * equal, using pattern yyyy-MM-dd HH:mm:ss in the US locale.
	 */
	private UviDetail getUviDetail(Date currentDate) {
		String authDate;
		String regDate;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		authDate = sdf.format(currentDate);
		regDate = sdf.format(currentDate);
		
		UviDetail uvi = UviDetail.newBuilder(authDate, regDate).build();
		
		return uvi;
	}
	
	private LocationDetail getLocationDetail() {
		String addressType = "02";
		
		// Placeholder address.
		String address = "Temp Location";
		
		LocationDetail location = LocationDetail.newBuilder(address, addressType).build();
		
		return location;
	}
	
	private TimezoneDetail getTimezoneDetail(Date currentTime) {
		String timezoneType;
		
		// Pattern XXX gives the ISO offset; a zero offset formats as Z, giving "UTCZ".
		SimpleDateFormat sdf = new SimpleDateFormat("XXX", Locale.US);
		String timeZoneValue = sdf.format(currentTime);
		String timezone = "UTC" + timeZoneValue;
		PSLog.d(getTag(), "Timezone is " + timezone); // e.g. "UTC+09:00".
		
		// Type 01 when the automatic time setting reads "1", otherwise 02.
		timezoneType = android.provider.Settings.Global.getString(
							mContext.getContentResolver(), 
							android.provider.Settings.Global.AUTO_TIME).equals("1") 
						?  "01" : "02";
		
		TimezoneDetail timezoneInformation = TimezoneDetail.newBuilder(timezone, timezoneType).build();
		
		return timezoneInformation;
	}
	
	protected PartnerAuditSupport getPartnerAuditSupport() {
		PSLog.v(getTag(), "getPartnerAuditSupport()");
		
		UviDetail uvi;
		LocationDetail location;
		TimezoneDetail timezoneInformation;
		
		String svcBizCode = mPresentOperation.getSvcBizCode();
		long authEventId;
		
		// A missing biz code falls back to "000" rather than failing.
		if (null == svcBizCode) {
			PSLog.w(getTag(), "svcBizCode is null");
			svcBizCode = "000";
		}
		
		// One timestamp feeds both the timezone and the UVI dates, so they describe the same
		// instant.
		long currentTimeInMillis = System.currentTimeMillis();
		Date currentDate = new Date(currentTimeInMillis);
		
		timezoneInformation = getTimezoneDetail(currentDate);
		location = getLocationDetail();
		uvi = getUviDetail(currentDate);
		// Each call to this method uses up a new persisted event id.
		authEventId = getAuthEventId();
		
		PartnerAuditSupport partnerAuditSupport = PartnerAuditSupport.newBuilder(authEventId, svcBizCode,
								location, timezoneInformation, uvi).build();
		
		PSLog.d(this.getTag(), "[partnerAuditSupport]" + partnerAuditSupport.toString());
		return partnerAuditSupport;
	}
	
	protected int getAuthenticatorMethod() {
		return AuthenticatorType.integerValueOf(mAuthenticatorType);
	}

	/**
	 * A new listener is created for each request. On success the raw string, possibly null, goes
	 * straight to completeServerResponse; on error the connection's code is forwarded unchanged.
	 */
	private ServerResponseListener getServerResponseListener() {
		return new ServerResponseListener() {
			@Override
			public void onResult(String result, Map<String, String> header, Intent responseIntent) {
				PSLog.i(getTag(), "[3][2][0]");
				
				if (null != result) {
					PSLog.v(getTag(), "response length : " + result.length());
				}
				
				completeServerResponse(result);
			}

			@Override
			public void onError(int error) {
				PSLog.i(getTag(), "[3][2][1]");
				
				sendErrorCode(error);
			}
		};
	}

	@Override
	protected PassConnection getConnection() {
		return mConnection;
	}
	
	protected void sendServerRequest(int operationCode, String message) {
		mConnection.sendRequest(operationCode, message, null, getServerResponseListener());
	}
	
	protected void sendTransactionResult(int result, String stateId, String deltaType, String delta) {
		PSLog.i(getTag(), "[1][2]");
		
		mPresentOperation.transactionResponse(result, stateId, deltaType, delta);
	}
	
	protected void sendSvcResult(ResultDataArgs resultData) {
		PSLog.i(getTag(), "[1][2]");
		
		// The operation receives the result as JSON.
		mPresentOperation.serviceResponse(resultData.toJson());
	}
	

	/**
	 * Builds the assertion from the hashed event ids, the buffered token and signature, and the
	 * cached server and service root certificates, then asks the operation to verify it. Its
	 * return value is used by SvcBind as the verify token. checkArgument throws
	 * IllegalArgumentException when an input is missing or empty.
	 */
	protected byte[] verifyAuthAuthToken() {
		Preconditions.checkArgument(null != mPresentOperation.getServerEventId() && 0 < mPresentOperation.getServerEventId().length());
		Preconditions.checkArgument(null != mPresentOperation.getSvcEventId() && 0 < mPresentOperation.getSvcEventId().length());
		Preconditions.checkArgument(null != mPresentOperation.getFidoAuthAuthToken() && 0 < mPresentOperation.getFidoAuthAuthToken().length);
		Preconditions.checkArgument(null != mPresentOperation.getFidoAuthAuthTokenSignature() && 0 < mPresentOperation.getFidoAuthAuthTokenSignature().length);

		// Compose the assertion parts.
		TlvNonce nonce = TlvNonce.newBuilder(Encoding.hash((mPresentOperation.getServerEventId() + mPresentOperation.getSvcEventId())
									.getBytes(Charset.forName("UTF-8")))).build();
		TlvAuthAuthToken authAuthToken = TlvAuthAuthToken.newBuilder(mPresentOperation.getFidoAuthAuthToken()).build();
		TlvSignature signature = TlvSignature.newBuilder(mPresentOperation.getFidoAuthAuthTokenSignature()).build();
		
		PSLog.v(getTag(), "serverCert = " + Certification.getServerCert());
		PSLog.v(getTag(), "serviceRootCert = " + Certification.getServiceRootCert());
		
		List<TlvCertificate> certificates = new ArrayList<>();
		// The server certificate goes first and the service root second; both are Base64-decoded
		// from the cached strings.
		certificates.add(TlvCertificate.newBuilder(BaseEncoding.base64().decode(Certification.getServerCert())).build());
		certificates.add(TlvCertificate.newBuilder(BaseEncoding.base64().decode(Certification.getServiceRootCert())).build());
		
		// Compose the assertion.
		TlvServerAuthAuthTokenAssertion assertion = TlvServerAuthAuthTokenAssertion.newBuilder(nonce, authAuthToken,
														signature, certificates).build();

		// Verify the assertion.
		return mPresentOperation.verifyAuthAuthToken(assertion.encode());
	}

	/**
	 * Receives the raw reply string, which may be null, from the listener.
	 */
	protected abstract void completeServerResponse(String serverResponse);

	protected abstract String getConnectionBody();
}
