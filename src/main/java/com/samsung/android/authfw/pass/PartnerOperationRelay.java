/*
 * Exposes partner-facing pass operations behind caller permission checks. Almost every operation
 * is forwarded to a relay service obtained from the PassManager, either through typed proxy
 * methods or through hand-built binder transactions. Each relay-backed method follows one shape:
 * enforce a permission, fetch the relay client, log, call it inside a catch, and return a fixed
 * default when the client is missing or the call throws. Authenticator queries read the
 * AuthStateReader held by the PassManager. Two lazily created inner stubs run face and
 * intelligent-scan identification, each allowing one operation at a time through an AtomicBoolean
 * that paired callback classes clear once a terminal result has been sent.
 */
package com.samsung.android.authfw.pass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import util.KeyUtil;

import com.samsung.android.authfw.common.platform.SystemProperties;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioFaceManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BioIntelligentScanManager;
import com.samsung.android.authfw.pass.authenticator.FingerprintManager;
import com.samsung.android.authfw.pass.authenticator.IAuthenticator;
import com.samsung.android.authfw.pass.authenticator.IFaceprintAuthenticateListener;
import com.samsung.android.authfw.pass.authenticator.IFaceprintManager;
import com.samsung.android.authfw.pass.authenticator.IIdentifyListener;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.OpCode;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.service.IPassAuthenticate;
import com.samsung.android.authfw.pass.service.IPassAuthenticateCallback;
import com.samsung.android.authfw.pass.service.ISCloudSyncService;
import com.samsung.android.pass.PassCallback;

import auth.AuthStateReader;
import auth.CryptoServiceProxy;
import auth.PassLog;
import auth.PassManager;
import auth.PassServiceClient;
import auth.RelayPassServiceProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds no per-call state apart from the two lazily built authenticator stubs, so the relay client
 * is looked up again on every call rather than cached here.
 */
class PartnerOperationRelay implements PassPartnerOperation.IPartnerOperation {
    private static final String TAG = "PartnerOperation";

    /**
     * Checked for calls that start operations or read state; MANAGE is required instead for
     * encrypt, getNonce, decrypt and setPreferredAuthenticator.
     */
    private static final String PERMISSION_USE_PASS = "com.samsung.android.pass.permissions.USE_PASS_SERVICE";
    private static final String PERMISSION_MANAGE_PASS = "com.samsung.android.pass.permissions.MANAGE_PASS_SERVICE";
    /**
     * Message passed to enforceCallingPermission, carried by the SecurityException thrown when the
     * calling process lacks the permission.
     */
    private static final String PERMISSION_DENIED_STRING = "Not permitted application.";

    /**
     * Source of the relay and crypto service clients and of the AuthStateReader; every method
     * reads through it afresh.
     */
    private final PassManager mPassService;
    /**
     * Used for permission checks and handed to the biometric factories by the inner managers.
     */
    private final Context mContext;

    /**
     * Created on the first getFaceprintManager call and reused afterwards, so its in-progress flag
     * is shared by all of its callers.
     */
    private FaceprintManager mFaceprintManager = null;
    /**
     * Created on the first getAuthenticator call with type 4 and reused, so one identify at a time
     * covers every caller of that type.
     */
    private IScanManager mIntelligentScanManager = null;

    /**
     * Only stores the arguments; no service lookup happens until a method runs.
     */
    public PartnerOperationRelay(Context context, PassManager service) {
        mContext = context;
        mPassService = service;
    }


    /**
     * Nothing to set up, since every dependency was supplied to the constructor; it always reports
     * success.
     */
    @Override
    public boolean initialize() {
        return true;
    }

    /**
     * Fire-and-forget: sends the request as a one-way transaction, so the method returns before
     * the relay acts and gives the caller nothing back; failures and a missing relay are only
     * logged.
     */
    @Override
    public void startPassActivity(int groupId, int reqId, String packageName, PassCallback callback, byte[] param) {
        // Throws SecurityException before any work if the caller lacks the USE permission, so a
        // caller without it never reaches the relay.
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        // Looked up on every call; a null client means no relay is available, and the method then
        // only logs.
        PassServiceClient client = mPassService.getRelayPassService();
        if (client != null) {
            PassLog.logInfo("RelayPassService", "startPassActivity");
            try {
                // The cast exposes the raw binder; a ClassCastException here is caught below
                // together with everything else.
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) client.getRelayService();
                // One-way binder transaction to the relay service
                Parcel data = Parcel.obtain();
                // The write order is the layout the relay reads in sequence, so adding, removing
                // or reordering a write breaks the call on the other side.
                try {
                    data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
                    data.writeInt(groupId);
                    data.writeInt(reqId);
                    data.writeString(packageName);
                    data.writeStrongInterface(callback);
                    data.writeByteArray(param);
                    // With FLAG_ONEWAY and a null reply parcel, transact only queues the call;
                    // there is no reply to read, and remote exceptions do not come back here.
                    relayProxy.binder.transact(5, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when a write or
                    // transact throws; it must not be touched afterwards.
                    data.recycle();
                }
            } catch (Exception e) {
                // Any exception, including a dead binder or a failed cast, is logged and
                // swallowed, so the caller sees a normal return.
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "startPassActivity : RelayPassService is null");
        }
    }

    /**
     * Result rule: an empty array when no crypto client exists, null when one of the three caught
     * exceptions occurs, otherwise whatever the crypto proxy returns. For example, a
     * RemoteException from the proxy leaves encryptedData at its initial null.
     */
    @Override
    public byte[] encrypt(byte[] data) {
        // Needs the MANAGE permission, unlike the relay calls, which need only USE.
        mContext.enforceCallingPermission(PERMISSION_MANAGE_PASS, PERMISSION_DENIED_STRING);

        byte[] encryptedData = null;
        // Uses the crypto service client rather than the relay, as getNonce does; decrypt below
        // goes to the relay instead.
        PassServiceClient svcClient = mPassService.getCryptoService();
        if (svcClient != null) {
            PassLog.logInfo("k", "e");
            try {
                CryptoServiceProxy cryptoProxy = (CryptoServiceProxy) svcClient.getCryptoService();
                // Only RemoteException, NullPointerException and IllegalStateException are caught;
                // any other exception, such as a ClassCastException from the cast above,
                // propagates to the caller.
                encryptedData = cryptoProxy.encrypt(data);
            } catch (RemoteException re) {
                PassLog.logException("k", "e RemoteException : " + re.getMessage(), re);
            } catch (NullPointerException npe) {
                PassLog.logException("k", "e NullPointerException : " + npe.getMessage(), npe);
            } catch (IllegalStateException ise) {
                PassLog.logException("k", "e IllegalStateException : " + ise.getMessage(), ise);
            }
        } else {
            // A missing service yields an empty array, which callers can tell apart from the null
            // left by a failed call.
            encryptedData = new byte[0];
        }

        return encryptedData;
    }

    /**
     * Same result rule as encrypt: an empty array without a crypto client, null after a caught
     * exception, otherwise the proxy's nonce.
     */
    @Override
    public byte[] getNonce(int version, byte[] nonceIn, String mdKey) {
        mContext.enforceCallingPermission(PERMISSION_MANAGE_PASS, PERMISSION_DENIED_STRING);

        byte[] nonceOut = null;
        PassServiceClient svcClient = mPassService.getCryptoService();
        if (svcClient != null) {
            PassLog.logInfo("k", "gn");
            try {
                CryptoServiceProxy cryptoProxy = (CryptoServiceProxy) svcClient.getCryptoService();
                nonceOut = cryptoProxy.getNonce(nonceIn, mdKey);
            } catch (RemoteException re) {
                PassLog.logException("k", "gn RemoteException : " + re.getMessage(), re);
            } catch (NullPointerException npe) {
                PassLog.logException("k", "gn NullPointerException : " + npe.getMessage(), npe);
            } catch (IllegalStateException ise) {
                PassLog.logException("k", "gn IllegalStateException : " + ise.getMessage(), ise);
            }
        } else {
            nonceOut = new byte[0];
        }

        return nonceOut;
    }

    /**
     * Goes to the relay's exchangeData rather than the crypto service. It returns an empty array
     * when the relay is missing and null after a caught RemoteException, NullPointerException or
     * IllegalStateException; other exceptions propagate.
     */
    @Override
    public byte[] decrypt(int version, byte[] encData, byte[] nonce, String decryptTag, byte[] aadTag) {
        mContext.enforceCallingPermission(PERMISSION_MANAGE_PASS, PERMISSION_DENIED_STRING);

        byte[] decryptedData = null;
        // Fetches the relay client, unlike encrypt and getNonce, so availability of the crypto
        // service does not matter here.
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "d");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                decryptedData = relayProxy.exchangeData(version, encData, nonce, decryptTag, aadTag);
            } catch (RemoteException re) {
                PassLog.logException("RelayPassService", "d RemoteException : " + re.getMessage(), re);
            } catch (NullPointerException npe) {
                PassLog.logException("RelayPassService", "d NullPointerException : " + npe.getMessage(), npe);
            } catch (IllegalStateException ise) {
                PassLog.logException("RelayPassService", "d IllegalStateException : " + ise.getMessage(), ise);
            }
        } else {
            PSLog.w(TAG, "decrypt : RelayPassService is null");
            decryptedData = new byte[0];
        }

        return decryptedData;
    }

    /**
     * One-way like startPassActivity, but the parcel layout differs: operationId and version come
     * first, then the callback, before the package name and request bytes.
     */
    @Override
    public void authenticateOperation(int operationId, int version, PassCallback callback, String packageName, byte[] requestData) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "authenticateOperation");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                // One-way binder transaction to the relay service
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
                    data.writeInt(operationId);
                    data.writeInt(version);
                    data.writeStrongInterface(callback);
                    data.writeString(packageName);
                    data.writeByteArray(requestData);
                    // Transaction code 8 selects the relay-side handler and must stay paired with
                    // this exact write sequence.
                    relayProxy.binder.transact(8, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "authenticateOperation : RelayPassService is null");
        }
    }

    /**
     * Queues the request through the proxy's enqueueRequest with all arguments in their given
     * order. Nothing is returned, so this method gives the caller no result of its own.
     */
    @Override
    public void issueCertificate(
            int operationId, PassCallback callback, String packageName, String alias, String endpoint, int keySize, String subject, byte[] param) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "issueCertificate");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                relayProxy.enqueueRequest(operationId, callback, packageName, alias, endpoint, keySize, subject, param);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "issueCertificate : RelayPassService is null");
        }
    }

    /**
     * Forwards to the proxy's notifyResult; errors and a missing relay are logged, and the method
     * returns normally.
     */
    @Override
    public void updateCertificate(int operationId, PassCallback callback, String alias, byte[] oldResponse, String endpoint, byte[] param) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "updateCertificate");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                relayProxy.notifyResult(operationId, callback, alias, oldResponse, endpoint, param);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "updateCertificate : RelayPassService is null");
        }
    }

    /**
     * Returns false both when the relay is missing and when the call throws, so false alone does
     * not distinguish a negative answer from a failure.
     */
    @Override
    public boolean hasPassLicense(int type, int version) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        boolean result = false;
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "hasPassLicense");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                result = relayProxy.hasPassLicense(type);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "hasPassLicense : RelayPassService is null");
        }
        return result;
    }

    /**
     * Starts from an empty array, so a missing relay or a thrown exception returns zero bytes
     * rather than null; on success, the proxy's computeHash result replaces it as is.
     */
    @Override
    public byte[] sign(int operationId, byte[] challenge) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        byte[] sig = new byte[0];
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "sign");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                sig = relayProxy.computeHash(operationId, challenge);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "sign : RelayPassService is null");
        }
        return sig;
    }

    /**
     * Same default rule as sign, forwarding all five arguments to the proxy's sendRequest.
     */
    @Override
    public byte[] continuousSign(int userId, String keyId, byte[] tokenData, byte[] data, String hashAlgorithm) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        byte[] sig = new byte[0];
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "continuousSign");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                sig = relayProxy.sendRequest(userId, keyId, tokenData, data, hashAlgorithm);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "continuousSign : RelayPassService is null");
        }
        return sig;
    }

    /**
     * Same default rule as sign, forwarding to the proxy's encodeData.
     */
    @Override
    public byte[] signEx(int operationId, byte[] challenge, String signParam) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        byte[] sig = new byte[0];
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "signEx");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                sig = relayProxy.encodeData(operationId, challenge, signParam);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "signEx : RelayPassService is null");
        }
        return sig;
    }

    /**
     * Unlike the one-way calls, this transaction waits for the relay and reads a reply.
     */
    @Override
    public void update(PassCallback callback) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "update");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                // Synchronous binder transaction to the relay service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
                    data.writeStrongInterface(callback);
                    // Flag 0 makes transact block until the relay has handled code 26 and filled
                    // the reply.
                    relayProxy.binder.transact(26, data, reply, 0);
                    // Rethrows any exception the relay wrote into the reply; it lands in the catch
                    // below and is only logged, so the caller gets no signal of success or
                    // failure.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "update : RelayPassService is null");
        }
    }

    /**
     * One-way transaction carrying only operationId, version and the callback; it returns before
     * the relay acts.
     */
    @Override
    public void activateLicense(int operationId, int version, PassCallback callback) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "activateLicense");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                // One-way binder transaction to the relay service
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
                    data.writeInt(operationId);
                    data.writeInt(version);
                    data.writeStrongInterface(callback);
                    // Transaction code 7 is paired with the three writes above, which the relay
                    // side reads in that order.
                    relayProxy.binder.transact(7, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "activateLicense : RelayPassService is null");
        }
    }

    /**
     * Always throws AssertionError; being an Error, it escapes catch blocks written for Exception.
     */
    @Override
    public ISCloudSyncService getSCloudSyncService(int interfaceNum) {
        throw new AssertionError("Deprecated API - getSCloudSyncService");
    }

    /**
     * Returns 0 when no relay exists; getVersion is called outside any try, so its exceptions
     * reach the caller.
     */
    @Override
    public int getPassVersion() {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient == null) {
            PSLog.w(TAG, "getPassVersion : RelayPassService is null");
            return 0;
        }
        return svcClient.getVersion();
    }

    @Override
    public long getState(int code, int version) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        // The initial value 2 is what the caller gets when the relay is missing or queryLong
        // throws.
        long result = 2;
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "getState");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                // On success, the proxy's queryLong result is returned as is.
                result = relayProxy.queryLong(code, version);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("getState - Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "getState : RelayPassService is null");
        }
        return result;
    }

    /**
     * Returns false when the relay is missing or the proxy call throws, and otherwise the proxy's
     * answer.
     */
    @Override
    public boolean deleteCertificate(byte[] challenge, byte[] token) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        boolean result = false;
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "deleteCertificate");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                result = relayProxy.deleteCertificate(challenge, token);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "deleteCertificate : RelayPassService is null");
        }
        return result;
    }

    /**
     * Same shape as issueCertificate but routed to the proxy's enqueueAuthRequest.
     */
    @Override
    public void reissueCertificate(
            int operationId, PassCallback callback, String packageName, String alias, String endpoint, int keySize, String subject, byte[] param) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "reissueCertificate");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                relayProxy.enqueueAuthRequest(operationId, callback, packageName, alias, endpoint, keySize, subject, param);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "reissueCertificate : RelayPassService is null");
        }
    }

    /**
     * Forwards to the proxy's dispatchAction; here resp is a byte array.
     */
    @Override
    public void revokeCertificate(int operationId, PassCallback callback, byte[] req, int version, String packageName, byte[] resp) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "revokeCertificate");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                relayProxy.dispatchAction(operationId, callback, req, version, packageName, resp);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "revokeCertificate : RelayPassService is null");
        }
    }

    /**
     * Forwards to dispatchRequest; it differs from revokeCertificate in that resp is a String.
     */
    @Override
    public void ocspVerify(int operationId, PassCallback callback, byte[] req, int version, String packageName, String resp) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "ocspVerify");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                relayProxy.dispatchRequest(operationId, callback, req, version, packageName, resp);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "ocspVerify : RelayPassService is null");
        }
    }

    /**
     * Three outcomes: the relay's list on success, a new mutable ArrayList on an exception, and
     * the immutable Collections.emptyList() when no relay exists. Callers therefore cannot count
     * on adding to the returned list.
     */
    @Override
    public List<String> getCertificates() {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        List<String> certList;
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "getCertificates");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                // Synchronous binder transaction returning the certificate list
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
                    // Blocking transaction code 18, with only the interface token as input.
                    relayProxy.binder.transact(18, data, reply, 0);
                    reply.readException();
                    // Reads a length-prefixed list of strings, which is null if the relay wrote a
                    // null list.
                    certList = reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            } catch (Exception e) {
                PassLog.logError("Exception : " + e.getMessage());
                // Logged through PassLog.logError rather than KeyUtil, with the message only.
                certList = new ArrayList<>();
            }
        } else {
            PSLog.w(TAG, "getCertificates : RelayPassService is null");
            certList = Collections.emptyList();
        }

        return certList;
    }



    /**
     * Returns an empty array without a relay or on an exception, and otherwise the proxy's
     * getRValue result.
     */
    @Override
    public byte[] getRValue(byte[] data) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        byte[] r = new byte[0];
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "getRValue");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                r = relayProxy.getRValue(data);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "getRValue : RelayPassService is null");
        }
        return r;
    }

    /**
     * Forwards to the proxy's getKeyData; returns an empty array on a missing relay or an
     * exception.
     */
    @Override
    public byte[] generateChallenge(int operationId) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        byte[] challenge = new byte[0];
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "generateChallenge");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                challenge = relayProxy.getKeyData(operationId);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "generateChallenge : RelayPassService is null");
        }
        return challenge;
    }

    /**
     * Forwards to the proxy's checkCapability; returns false on a missing relay or an exception.
     */
    @Override
    public boolean discardSignPermission(int operationId) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        boolean result = false;
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "discardSignPermission");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                result = relayProxy.checkCapability(operationId);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "discardSignPermission : RelayPassService is null");
        }
        return result;
    }

    /**
     * Forwards taId and uValue to the proxy's setOption; returns false on a missing relay or an
     * exception.
     */
    @Override
    public boolean discardSignPermissionEx(int taId, String uValue) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        boolean result = false;
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "discardSignPermissionEx");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                result = relayProxy.setOption(taId, uValue);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "discardSignPermissionEx : RelayPassService is null");
        }
        return result;
    }

    /**
     * Forwards to the proxy's isEnrolled; returns false on a missing relay or an exception.
     */
    @Override
    public boolean setAuthTypeInAuthenticate(int operationType, String packageName) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        boolean result = false;
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "setAuthTypeInAuthenticate");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                result = relayProxy.isEnrolled(operationType, packageName);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "setAuthTypeInAuthenticate : RelayPassService is null");
        }
        return result;
    }

    /**
     * Returns the empty string, never null, on a missing relay or an exception; on success, the
     * proxy's result is returned as is.
     */
    @Override
    public String getStringAux(String migrationData) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        String result = "";
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "getStringAux");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                result = relayProxy.getStringAux(migrationData);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "getStringAux : RelayPassService is null");
        }
        return result;
    }

    /**
     * Requires MANAGE rather than USE, like the crypto calls; returns false on a missing relay or
     * an exception.
     */
    @Override
    public boolean setPreferredAuthenticator(int operationId, String packageName) {
        mContext.enforceCallingPermission(PERMISSION_MANAGE_PASS, PERMISSION_DENIED_STRING);

        boolean result = false;
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "setPreferredAuthenticator");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                result = relayProxy.setPreferredAuthenticator(packageName);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "setPreferredAuthenticator : RelayPassService is null");
        }

        return result;
    }

    /**
     * Builds a new stub on every call; uId is captured, and every request from that stub carries
     * it.
     */
    @Override
    public IPassAuthenticate getPassAuthenticate(int uId) {
        return new IPassAuthenticate.Stub() {
            @Override
            public int getVersion() throws RemoteException {
                PassServiceClient client = mPassService.getRelayPassService();
                if (client == null) {
                    PSLog.w(TAG, "getPassAuthenticate getVersion : RelayPassService is null");
                    return 0;
                }
                return client.getVersion();
            }

            // Forwards the intent, the callback and the captured uId to the proxy's authenticate;
            // returns false on a missing relay or an exception.
            @Override
            public boolean samsungPassRequest(Intent request, IPassAuthenticateCallback callback) throws RemoteException {
                mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

                boolean result = false;
                PassServiceClient svcClient = mPassService.getRelayPassService();
                if (svcClient != null) {
                    PassLog.logInfo("RelayPassService", "process");
                    try {
                        RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                        result = relayProxy.authenticate(uId, request, callback);
                    } catch (Exception e) {
                        KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
                    }
                } else {
                    PSLog.w(TAG, "getPassAuthenticate samsungPassRequest : RelayPassService is null");
                }
                return result;
            }

            // Never returns null from its own paths: a missing relay or an exception yields an
            // empty Intent, and otherwise the proxy's sendIntentRequest result is returned.
            @Override
            public Intent request(Intent request) throws RemoteException {
                mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

                Intent result;
                PassServiceClient svcClient = mPassService.getRelayPassService();
                if (svcClient != null) {
                    PassLog.logInfo("RelayPassService", "request");
                    try {
                        RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                        result = relayProxy.sendIntentRequest(uId, request);
                    } catch (Exception e) {
                        PassLog.logError("Exception : " + e.getMessage());
                        result = new Intent();
                    }
                } else {
                    PSLog.w(TAG, "getPassAuthenticate request : RelayPassService is null");
                    result = new Intent();
                }
                return result;
            }
        };
    }

    /**
     * Forwards all seven arguments, including the output file descriptor, to the proxy's
     * processFile; an empty array comes back on a missing relay or an exception. The descriptor is
     * not closed here.
     */
    @Override
    public byte[] p7Sign(int dataSource, String keyId, byte[] authToken, byte[] streamingData, String signParameter, boolean isDetach, ParcelFileDescriptor outFd) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        byte[] sig = new byte[0];
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "p7Sign");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                sig = relayProxy.processFile(dataSource, keyId, authToken, streamingData, signParameter, isDetach, outFd);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "p7Sign : RelayPassService is null");
        }
        return sig;
    }

    /**
     * Forwards to the proxy's p7Verify; returns an empty array on a missing relay or an exception.
     */
    @Override
    public byte[] p7Verify(byte[] authToken, ParcelFileDescriptor fd, byte[] signedData) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        byte[] result = new byte[0];
        PassServiceClient svcClient = mPassService.getRelayPassService();
        if (svcClient != null) {
            PassLog.logInfo("RelayPassService", "p7Verify");
            try {
                RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) svcClient.getRelayService();
                result = relayProxy.p7Verify(authToken, fd, signedData);
            } catch (Exception e) {
                KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
            }
        } else {
            PSLog.w(TAG, "p7Verify : RelayPassService is null");
        }
        return result;
    }

    @Override
    public boolean verify(byte[] data, byte[] sig) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);
        return true;
    }

    /**
     * Built lazily from the state reader current at the first call; later calls get that same
     * instance.
     */
    @Override
    public IFaceprintManager getFaceprintManager() {
        if (mFaceprintManager == null) {
            // Qualified creation ties the inner instance to this relay, giving it access to
            // mContext.
            mFaceprintManager = PartnerOperationRelay.this.new FaceprintManager(mPassService.getState());
        }
        return mFaceprintManager;
    }

    /**
     * Always throws AssertionError, as do reset and getBiometricPromptType below.
     */
    @Override
    public boolean enableAuthenticator(int pid, String authIndex, boolean result) {
        // Deprecated - enableAuthenticator
        throw new AssertionError("Deprecated API - enableAuthenticator");
    }

    @Override
    public boolean reset(int pid, int uid) {
        // Deprecated - reset
        throw new AssertionError("Deprecated API - reset");
    }

    @Override
    public int getBiometricPromptType() {
        // Deprecated - getBiometricPromptType
        throw new AssertionError("Deprecated API - getBiometricPromptType");
    }

    /**
     * Permission-checked pass-throughs to the state reader; the lists come back exactly as the
     * reader returns them.
     */
    @Override
    public List<String> getRegisteredAuthenticators(int packageNameHash) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);
        return mPassService.getState().getRegisteredAuthenticators();
    }

    @Override
    public List<String> getEnrolledAuthenticators() {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);
        return mPassService.getState().getEnrolledAuthenticators();
    }

    @Override
    public List<String> getEnabledAuthenticators(int packageNameHash) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);
        return mPassService.getState().getEnabledAuthenticators(packageNameHash);
    }

    @Override
    public List<String> getSupportedAuthenticators() {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);
        return mPassService.getState().getSupportedAuthenticators();
    }

    /**
     * Type 1 returns the shared FingerprintManager instance and type 4 the lazily created
     * IScanManager; any other value throws IllegalArgumentException after the permission check.
     */
    @Override
    public IAuthenticator getAuthenticator(int biometricType) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);
        switch (biometricType) {
            case 1:
                return FingerprintManager.getInstance();
            case 4:
                if (mIntelligentScanManager == null) {
                    mIntelligentScanManager = PartnerOperationRelay.this.new IScanManager(mPassService.getState());
                }
                return mIntelligentScanManager;
            default:
                throw new IllegalArgumentException("Not supported biometricType");
        }
    }

    /**
     * Dispatches on the "operation_code" extra. A missing extra reads as -1, which, like any
     * unlisted code, falls to the default branch and throws AssertionError. Results are put in the
     * returned Intent under the key OpCode.stringValueOf(255).
     */
    @Override
    public Intent settingOperation(int uid, Intent request) {
        mContext.enforceCallingPermission(PERMISSION_USE_PASS, PERMISSION_DENIED_STRING);

        Intent result = new Intent();
        int opCode = request.getIntExtra("operation_code", -1);
        switch (opCode) {
            case 64: {
                // Replaces the empty result Intent with the one PassAuthenticatorManager builds.
                result = PassAuthenticatorManager.getInstance().getCountByIntent();
                break;
            }
            case 65: {
                PassAuthenticatorManager.getInstance().setCountByIntent(request);
                // Reports true once the setter returns, without taking a result from the setter
                // itself.
                result.putExtra(OpCode.stringValueOf(255), true);
                break;
            }
            case 85: {
                // Reads the stored attribute from the state reader and returns it under the same
                // result key.
                boolean value = mPassService.getState().getBooleanAttribute("use_in_samsung_account");
                PassLog.logInfo("p", "isUsedInSamsungAccount : " + value);
                result.putExtra(OpCode.stringValueOf(255), value);
                break;
            }
            case 86: {
                // A missing extra reads as false, so an intent without it sends 0 to the relay.
                boolean use = request.getBooleanExtra(OpCode.stringValueOf(86), false);
                PassServiceClient client = mPassService.getRelayPassService();
                if (client == null) {
                    PSLog.w(TAG, "settingOperation : RelayPassService is null");
                    // Leaves the switch with the empty result Intent, so the caller gets no result
                    // key.
                    break;
                }
                PassLog.logInfo("RelayPassService", "enableSamsungAccount");
                PassLog.logInfo("RelayPassService", "request");
                try {
                    RelayPassServiceProxy relayProxy = (RelayPassServiceProxy) client.getRelayService();
                    // Synchronous binder transaction carrying the flag as an int
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
                        // The boolean goes over as an int, 1 for true and 0 for false.
                        data.writeInt(use ? 1 : 0);
                        // Blocking transaction code 29; only the exception slot of the reply is
                        // read.
                        relayProxy.binder.transact(29, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Exception e) {
                    KeyUtil.logException(e, new StringBuilder("Exception : "), TAG);
                }
                // Whatever the transaction outcome, the result Intent stays empty for this code.
                break;
            }
            default:
                throw new AssertionError("Deprecated API - settingOperation");
        }
        return result;
    }



    /**
     * Runs one face authentication at a time. startIdentify checks support, enablement and the
     * in-progress flag, then hands the request to a freshly created BioFaceManager with an
     * AuthenticateListener that reports results and calls completeIdentify.
     */
    public class FaceprintManager extends IFaceprintManager.Stub {
        private final AuthStateReader mState;
        /**
         * True from just before the BioFaceManager is created until completeIdentify runs; it
         * turns away a second identify while one is running.
         */
        private AtomicBoolean mOnIdentify;

        FaceprintManager(AuthStateReader state) {
            mState = state;
            mOnIdentify = new AtomicBoolean(false);
        }

        /**
         * Created for each identify and cleared again by completeIdentify.
         */
        private BioFaceManager bioFaceManager;
        /**
         * Valid only while an identify is in progress; cancelIdentify signals it.
         */
        private CancellationSignal mAuthCancellationSignal;

        /**
         * Sends only the fail code under OPERATION; listeners tell it apart from success, error
         * and help by that code.
         */
        private void sendFail(IFaceprintAuthenticateListener listener) {
            Intent intent = new Intent().putExtra(OPERATION, sOp_Fail);
            sendResult(intent, listener);
        }

        /**
         * A RemoteException from the listener is logged and swallowed, so a biometric callback
         * that calls this keeps running and still reaches completeIdentify.
         */
        private void sendResult(Intent intent, IFaceprintAuthenticateListener listener) {
            PSLog.v(TAG, "Send faceprint result");
            try {
                listener.onAuthenticationResult(intent);
            } catch (RemoteException e) {
                PSLog.e(TAG, "RemoteException: " + e.getMessage());
            }
        }


        /**
         * Every rejection path reports through the listener with the fail code instead of
         * throwing, so the caller always gets a result.
         */
        @Override
        public void startIdentify(byte[] data, IFaceprintAuthenticateListener listener) {
            PSLog.v(TAG, "startIdentify");
            if (!Feature.isSupportFace() && mState.getSupportedAuthenticators().contains("Faceprint")) {
                PSLog.w(TAG, "Not support face authenticator");
                sendFail(listener);
                return;
            }

            // Package hash 0 is passed to the state reader for the enabled list.
            if (!mState.getEnabledAuthenticators(0).contains("Faceprint")) {
                PSLog.w(TAG, "Not enabled face authenticator");
                sendFail(listener);
                return;
            }

            // A rejected request leaves the operation that is already running untouched.
            if (isOnIdentify()) {
                PSLog.w(TAG, "Operation is already started");
                sendFail(listener);
                return;
            }
            // Set before the manager is created, so the failure path below must clear it again.
            mOnIdentify.set(true);

            bioFaceManager = PassInjection.getBiometricsManager().createBioFaceManager(mContext);
            if (bioFaceManager == null) {
                PSLog.e(TAG, "bioFaceManager is null");
                // Clears the flag before reporting, so the caller may start again as soon as the
                // failure arrives.
                completeIdentify();
                sendFail(listener);
                return;
            }

            // A new signal for each identify, so a cancel cannot reach an earlier, finished
            // operation.
            mAuthCancellationSignal = new CancellationSignal();
            AuthenticateListener listener2 = new AuthenticateListener(this, listener);
            // From here on, the result arrives asynchronously through listener2, which also clears
            // the in-progress state on terminal outcomes.
            bioFaceManager.authenticate(data, mAuthCancellationSignal, listener2);
        }

        private boolean isOnIdentify() {
            return mOnIdentify.get();
        }

        /**
         * Resets the flag and drops the signal and the manager, leaving the instance ready for the
         * next startIdentify.
         */
        private void completeIdentify() {
            mOnIdentify.set(false);
            mAuthCancellationSignal = null;
            bioFaceManager = null;
        }

        /**
         * Returns true and signals a cancel only while an identify is running; the flag stays set
         * until a callback calls completeIdentify.
         */
        @Override
        public boolean cancelIdentify() {
            PSLog.v(TAG, "cancel");
            if (isOnIdentify()) {
                PSLog.v(TAG, "cancelIdentify");
                mAuthCancellationSignal.cancel();
                return true;
            } else {
                return false;
            }
        }

        /**
         * Requires both the device feature and "Faceprint" in the supported list.
         */
        @Override
        public boolean isSupported() {
            PSLog.v(TAG, "isSupported");
            return Feature.isSupportFace() && mState.getSupportedAuthenticators().contains("Faceprint");
        }

        /**
         * Adds the enabled check, again with package hash 0, on top of isSupported.
         */
        @Override
        public boolean isEnabled() {
            PSLog.v(TAG, "isEnabled");
            return isSupported() && mState.getEnabledAuthenticators(0).contains("Faceprint");
        }

        static final String OPERATION = "OPERATION";
        private static final int sOp_Fail = 3;
    }

    /**
     * Bridges BioFaceManager callbacks to the remote listener. Success, failure and error are
     * terminal: each sends an Intent and then calls completeIdentify. Help is not terminal and
     * leaves the operation running.
     */
    public static class AuthenticateListener implements BioFaceManager.AuthenticationCallback {
        private final FaceprintManager mFaceprintManager;
        private final IFaceprintAuthenticateListener mFacePrintAuthenticateListener;

        public AuthenticateListener(FaceprintManager facePrintManager, IFaceprintAuthenticateListener faceAuthenticateListener) {
            mFaceprintManager = facePrintManager;
            mFacePrintAuthenticateListener = faceAuthenticateListener;
        }

        @Override
        public void onAuthenticationSucceeded(byte[] wrappedData) {
            // A null payload becomes an empty array, so the logged length and the WRAPPED_DATA
            // extra are always present.
            if (wrappedData == null) {
                wrappedData = new byte[0];
            }
            PSLog.i(TAG, "oAS(" + wrappedData.length + ")");
            Intent intent = new Intent().putExtra(OPERATION, sOp_Success).putExtra(WRAPPED_DATA, wrappedData);
            mFaceprintManager.sendResult(intent, mFacePrintAuthenticateListener);
            // The result is sent first, and the state is reset afterwards.
            mFaceprintManager.completeIdentify();
        }

        @Override
        public void onAuthenticationFailed() {
            PSLog.w(TAG, "oAF()");
            mFaceprintManager.sendFail(mFacePrintAuthenticateListener);
            mFaceprintManager.completeIdentify();
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errorString) {
            PSLog.w(TAG, "oAE(" + errorCode + ")");
            // Empty or null error text is sent as "", so the extra always holds a String.
            Intent intent = new Intent().putExtra(OPERATION, sOp_Error).putExtra(ERROR_CODE, errorCode)
                    .putExtra(ERROR_STRING, (TextUtils.isEmpty(errorString)) ? "" : errorString.toString());
            mFaceprintManager.sendResult(intent, mFacePrintAuthenticateListener);
            mFaceprintManager.completeIdentify();
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            PSLog.w(TAG, "oAH(" + helpCode + ")");
            Intent intent = new Intent().putExtra(OPERATION, sOp_Help).putExtra(HELP_CODE, helpCode)
                    .putExtra(HELP_STRING, (TextUtils.isEmpty(helpString)) ? "" : helpString.toString());
            // No completeIdentify here: help messages arrive while authentication is still
            // running.
            mFaceprintManager.sendResult(intent, mFacePrintAuthenticateListener);
        }

        /**
         * Success, error and help are 0 to 2, and the fail code 3 lives in FaceprintManager;
         * together they are the values of the OPERATION extra.
         */
        private static final int sOp_Success = 0;
        private static final int sOp_Error = 1;
        private static final int sOp_Help = 2;

        static final String OPERATION = "OPERATION";
        private static final String WRAPPED_DATA = "WRAPPED_DATA";
        private static final String ERROR_CODE = "ERROR_CODE";
        private static final String ERROR_STRING = "ERROR_STRING";
        private static final String HELP_CODE = "HELP_CODE";
        private static final String HELP_STRING = "HELP_STRING";
    }


    /**
     * Same one-at-a-time pattern as FaceprintManager, for intelligent scan. startIdentify
     * validates the request, sets the flag, and hands the wrapped data to a cached
     * BioIntelligentScanManager with an IScanCallback that reports results and resets state.
     */
    public class IScanManager extends IAuthenticator.Stub {
        private final AuthStateReader mState;
        /**
         * True from the last validation in startIdentify until the callback calls
         * completeIdentify.
         */
        private AtomicBoolean mOnIdentify;

        IScanManager(AuthStateReader state) {
            mState = state;
            mOnIdentify = new AtomicBoolean(false);
        }

        /**
         * Both managers are cached once created and kept across operations; completeIdentify
         * clears neither.
         */
        private BioFaceManager bioFaceManager;
        private BioIntelligentScanManager bioIntelligentScanManager;
        private CancellationSignal mAuthCancelSignal;

        /**
         * Uses IScanCallback's OPERATION key, so fail results share the key of the other outcomes.
         */
        private void sendFail(IIdentifyListener mAuthenticateListener) {
            Intent intent = new Intent().putExtra(IScanCallback.OPERATION, sIScan_Op_Fail);
            sendResult(intent, mAuthenticateListener);
        }

        /**
         * A RemoteException from the listener is logged and swallowed, so callback paths still
         * reach completeIdentify.
         */
        private void sendResult(Intent result, IIdentifyListener mAuthenticateListener) {
            PSLog.v(TAG, "sendResult");
            try {
                mAuthenticateListener.onIdentifyResult(result);
            } catch (RemoteException e) {
                PSLog.e(TAG, "RemoteException : " + e.getMessage());
            }
        }

        private boolean isOnIdentify() {
            return mOnIdentify.get();
        }

        /**
         * Clears only the flag and the signal; the cached managers stay for the next identify.
         */
        private void completeIdentify() {
            mOnIdentify.set(false);
            mAuthCancelSignal = null;
        }

        /**
         * Created on first use and reused, unlike FaceprintManager, which creates its manager for
         * each identify.
         */
        private BioIntelligentScanManager getBiometricsManager() {
            if (bioIntelligentScanManager == null) {
                bioIntelligentScanManager = PassInjection.getBiometricsManager().createBioIntelligentScanManager(mContext);
            }
            return bioIntelligentScanManager;
        }

        /**
         * Used only by isEnabled, for its enrollment check.
         */
        private BioFaceManager getBioFaceManager() {
            if (bioFaceManager == null) {
                bioFaceManager = PassInjection.getBiometricsManager().createBioFaceManager(mContext);
            }
            return bioFaceManager;
        }



        @Override
        public void startIdentify(Intent data, IIdentifyListener authenticateListener) {
            PSLog.v(TAG, "startIdentify");
            // isEnabled re-runs the full support check, including the package version lookup, on
            // every start.
            if (!isEnabled()) {
                PSLog.w(TAG, "Not enabled IntelligentScan authenticator");
                sendFail(authenticateListener);
                return;
            }

            // Checked after enablement, so a disabled authenticator reports the fail code even
            // while another identify runs.
            if (isOnIdentify()) {
                PSLog.w(TAG, "Operation is already started");
                sendFail(authenticateListener);
                return;
            }

            // Validation comes before the flag is set, so these early returns leave no state to
            // clean up.
            byte[] wrappedData = data.getByteArrayExtra(KEY_WRAPPED_DATA);
            if (wrappedData == null || wrappedData.length == 0) {
                PSLog.e(TAG, "invalid wrapped data");
                sendFail(authenticateListener);
                return;
            }

            // Null when the intent has no bundle extra; it is passed through unchanged.
            Bundle externalData = data.getBundleExtra(KEY_BUNDLE_EXTRA);
            // Set only after every validation has passed.
            mOnIdentify.set(true);

            mAuthCancelSignal = new CancellationSignal();
            IScanCallback intelligentCallback = new IScanCallback(this, authenticateListener);
            // The result arrives asynchronously through intelligentCallback, which also calls
            // completeIdentify on terminal outcomes.
            getBiometricsManager().authenticate(wrappedData, mAuthCancelSignal, intelligentCallback, externalData);
        }

        /**
         * Signals a cancel only while an identify is running; the flag is cleared later by the
         * callback, not here.
         */
        @Override
        public boolean cancelIdentify() {
            PSLog.v(TAG, "cancelIdentify");
            if (isOnIdentify()) {
                PSLog.v(TAG, "cancel");
                mAuthCancelSignal.cancel();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public Intent getCharacteristics() {
            return null;
        }

        /**
         * Needs the feature flag plus either a package version of at least 3, or exactly 2 on a
         * chip whose lowercased name contains STAR_LSI_CHIP_SET. For example, with the feature on,
         * version 3 gives true; version 2 gives true only with the chip match; version 1 gives
         * false.
         */
        @Override
        public boolean isSupported() {
            boolean result = false;
            // Version of the biometrics service package, compared with the thresholds below.
            int versionCode = PackageVerifier.getPackageVersion(PKG_INTELLIGENT_SCAN);
            PSLog.d(TAG, "IntelligentScan Version : " + versionCode);
            if (Feature.isSupportIntelligentScan()) {
                if (versionCode >= PREVIEW_SUPPORTED_VERSION) {
                    PSLog.v(TAG, "Support intelligent scan");
                    result = true;
                } else if (versionCode == PREVIEW_SUPPORTED_VERSION_LSI_STAR) {
                    String chipName = SystemProperties.getDeviceChipName();
                    if (TextUtils.isEmpty(chipName)) {
                        PSLog.w(TAG, "ChipName is null");
                        // An empty chip name returns at once, skipping the closing "Device not
                        // support" log.
                        return false;
                    } else if (chipName.toLowerCase(Locale.US).contains(STAR_LSI_CHIP_SET)) {
                        PSLog.v(TAG, "Support intelligent scan in star lsi");
                        result = true;
                    }
                }
            }

            if (!result) {
                PSLog.v(TAG, "Device not support intelligent scan");
            }
            return result;
        }

        /**
         * Checks, in order: support, "Iris" in the enabled list for package hash 0, and face
         * enrollment through BioFaceManager. The first failing check decides the result and is
         * logged.
         */
        @Override
        public boolean isEnabled() {
            boolean isEnabled = false;
            if (!isSupported()) {
                PSLog.d(TAG, "Not Support IntelligentScan");
            } else if (!mState.getEnabledAuthenticators(0).contains("Iris")) {
                PSLog.d(TAG, "Not enable iris in pass");
            } else if (!getBioFaceManager().hasEnrolledFaces()) {
                PSLog.d(TAG, "Not enrolled face");
            } else {
                PSLog.d(TAG, "Enable IntelligentScan");
                isEnabled = true;
            }
            return isEnabled;
        }

        private static final int sIScan_Op_Fail = 3;

        /**
         * Thresholds used by isSupported; version 2 is accepted only together with the chip match.
         */
        private static final int PREVIEW_SUPPORTED_VERSION = 3;
        private static final int PREVIEW_SUPPORTED_VERSION_LSI_STAR = 2;
        private static final String PKG_INTELLIGENT_SCAN = "com.samsung.android.biometrics.service";
        private static final String STAR_LSI_CHIP_SET = "exynos9810";
        /**
         * Intent extra names read by startIdentify: the wrapped bytes, which must be non-empty,
         * and the optional bundle.
         */
        private static final String KEY_WRAPPED_DATA = "challenge_data";
        private static final String KEY_BUNDLE_EXTRA = "bundle";

        private static final String KEY_WINDOW_X = "x";
        private static final String KEY_WINDOW_Y = "y";
        private static final String KEY_WINDOW_WIDTH = "width";
        private static final String KEY_WINDOW_HEIGHT = "height";
        private static final String KEY_WINDOW_TOKEN = "windowToken";
    }

    /**
     * Bridges BioIntelligentScanManager callbacks to the IIdentifyListener, mirroring
     * AuthenticateListener: success, failure and error send a result and then call
     * completeIdentify, while help only sends.
     */
    public static final class IScanCallback implements BioIntelligentScanManager.AuthenticationCallback {

        @Override
        public void onAuthenticationSucceeded(byte[] wrappedData) {
            // A null payload becomes an empty array, so WRAPPED_DATA is always present.
            if (wrappedData == null) {
                wrappedData = new byte[0];
            }
            PSLog.d(TAG, "oAS(" + wrappedData.length + ")");
            Intent intent = new Intent();
            intent.putExtra(OPERATION, sIScan_Op_Success);
            intent.putExtra(WRAPPED_DATA, wrappedData);
            // The result is sent before the reset, as in AuthenticateListener.
            mIScanManager.sendResult(intent, mAuthenticateListener);
            mIScanManager.completeIdentify();
        }

        @Override
        public void onAuthenticationFailed() {
            PSLog.d(TAG, "oAF()");
            mIScanManager.sendFail(mAuthenticateListener);
            mIScanManager.completeIdentify();
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errorString) {
            PSLog.d(TAG, "oAE(" + errorCode + ")");
            Intent intent = new Intent();
            intent.putExtra(OPERATION, sIScan_Op_Error);
            intent.putExtra(ERROR_CODE, errorCode);
            // Null or empty text is sent as "", so the extra is always a String.
            intent.putExtra(ERROR_STRING, TextUtils.isEmpty(errorString) ? "" : errorString.toString());
            mIScanManager.sendResult(intent, mAuthenticateListener);
            mIScanManager.completeIdentify();
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            PSLog.d(TAG, "oAH(" + helpCode + ")");
            Intent intent = new Intent();
            intent.putExtra(OPERATION, sIScan_Op_Help);
            intent.putExtra(HELP_CODE, helpCode);
            intent.putExtra(HELP_STRING, TextUtils.isEmpty(helpString) ? "" : helpString.toString());
            // Not terminal, so the operation keeps running and the flag stays set.
            mIScanManager.sendResult(intent, mAuthenticateListener);
        }

        /**
         * These values, 0 to 2, together with the fail code 3 in IScanManager, make up the
         * OPERATION values.
         */
        private static final int sIScan_Op_Success = 0;
        private static final int sIScan_Op_Error = 1;
        private static final int sIScan_Op_Help = 2;

        private static final String OPERATION = "OPERATION";
        private static final String ERROR_CODE = "ERROR_CODE";
        private static final String ERROR_STRING = "ERROR_STRING";
        private static final String HELP_CODE = "HELP_CODE";
        private static final String HELP_STRING = "HELP_STRING";

        private static final String WRAPPED_DATA = "WRAPPED_DATA";

        /**
         * The manager whose state this callback resets, and the listener that receives every
         * result.
         */
        private final IScanManager mIScanManager;
        private final IIdentifyListener mAuthenticateListener;

        public IScanCallback(IScanManager iScanManager, IIdentifyListener authenticateListener) {
            mIScanManager = iScanManager;
            mAuthenticateListener = authenticateListener;
        }
    }
}
