/*
 * Groups three helpers that share no data with each other. The first, discardSignPermission, finds
 * the SvcOperation registered for a process id and writes its key info back to the database with a
 * null auth token. It then clears the operation's three FIDO tokens and drops it from
 * AuthenticateManager's map. The second, getLibDigests, SHA-256-hashes the bytes of a stream
 * borrowed from TzApp and returns JSON with that hex digest next to four fixed digests. The third
 * pair, setRValue and getRValue, holds one static pending byte value keyed by a subject DN; a read
 * whose certificate DN matches consumes it.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import android.content.Context;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.asm.crypto.Sha256;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.maintenance.TzApp;
import com.samsung.android.authfw.pass.Operation.authenticate.AuthenticateManager;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.SvcOperation;
import com.samsung.android.authfw.pass.common.args.JsonHelper;
import com.samsung.android.authfw.pass.db.DBOperations;
import com.samsung.android.authfw.pass.db.KeyInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;

public class Misc {

    private static final String TAG = Misc.class.getSimpleName();
    /**
     * A single static slot shared by every Misc instance. setRValue fills it and getRValue empties
     * it after one read whose DN matches.
     */
    private static RValue rValue = null;

    /**
     * Returns false only when no operation is mapped to processId. A failed key-info update is
     * only logged, so the tokens are still cleared, the entry is still removed and true is
     * returned. The cast expects the mapped entry to be an SvcOperation.
     */
    public synchronized boolean discardSignPermission(Context context, int processId) {
        PSLog.i(TAG, "dsp");
        SvcOperation operation = (SvcOperation) AuthenticateManager.getInstance().getOperationMap(processId);
        if (operation == null) {
            PSLog.e(TAG, "aop is null");
            return false;
        }

        KeyInfo keyInfo = new KeyInfo(operation.getApplicationGroup(), operation.getAppCertHash(),
                operation.getSvcUserId(), operation.getVerificationType());
        // The key info is built from the operation's group, cert hash, user id and verification
        // type, with the auth token nulled, and then written over the stored row. An update
        // returning false means no row matched.
        keyInfo.setAuthToken(null);
        PSLog.v(TAG, "keyInfo : " + keyInfo.toString());
        if (!DBOperations.getDatabase(DBOperations.KEY_INFO).update(context, keyInfo)) {
            PSLog.w(TAG, "key is not existed");
        }
        operation.setFidoAuthAuthToken(null);
        operation.setFidoAuthAuthTokenSignature(null);
        operation.setFidoAuthVerifyToken(null);
        // The entry is removed last, so a second call with the same processId finds no operation
        // and returns false.
        AuthenticateManager.getInstance().removeOperationMap(processId);

        return true;
    }

    public String getLatestSubjectDN(Context context) {
        return BaseUtil.getLatestSubjectDN(context);
    }

    public String getLibDigests() {
        byte[] libByteArr;
        int libByteArrSize = 0;
        FileInputStream fis = null;
        // The stream belongs to the TzApp singleton and must be handed back. The finally block
        // below returns it after a normal read and after an IOException.
        fis = TzApp.getInstance().borrowFileInputStream();
        if (null == fis) {
            PSLog.e(TAG, "oops, got null from borrowFileInputStream()");
            return null;
        }
        
        try {
            // The buffer is sized from available(). If read() fills less than that, the size check
            // below returns null rather than hashing partial data.
            libByteArr = new byte[fis.available()];
            libByteArrSize = fis.read(libByteArr);
        } catch (IOException e) {
            PSLog.e(TAG, "failed in a FileInputStream operation");
            return null;
        } finally {
            TzApp.getInstance().returnFileInputStream(fis);
        }

        if (libByteArrSize != libByteArr.length) {
            PSLog.w(TAG, "failed to fully read the asset file");
            return null;
        }

        Sha256 sha256 = new Sha256();
        byte[] byteArr = sha256.hash(libByteArr);
        // The 32-byte digest becomes 64 lowercase hex characters.
        String hashedFile = bytesToHex(byteArr);

        LibDigests libDigests = new LibDigests(hashedFile);
        return libDigests.toJson();
    }

    /**
     * Each byte yields two characters, high nibble first. For 0xA5, v = 165, 165 >>> 4 = 10 gives
     * 'a', and 165 & 0x0F = 5 gives '5', so the pair is "a5". Masking with 0xFF turns negative
     * bytes into 0..255, which keeps both indexes within 0..15.
     */
    private static String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns an empty array, never null, in three cases: nothing is pending, the DN differs, or
     * the stored data is null or empty. The slot is cleared only on a DN match. A certificate that
     * does not match therefore leaves the pending value in place for a later call.
     */
    public byte[] getRValue(byte[] certificate) {
        PSLog.i(TAG, "grv");
        byte[] rByteArr = new byte[0];
        if (rValue == null) {
            PSLog.d(TAG, "rvalue is not set");
            return rByteArr;
        }

        String dn = BaseUtil.getCertificateSubjectDN(certificate);
        if (dn.compareTo(rValue.dn) != 0) {
            PSLog.d(TAG, "rvalue is 0");
            return rByteArr;
        }

        rByteArr = rValue.rValue;
        if (rByteArr == null || rByteArr.length == 0) {
            rByteArr = new byte[0];
        }
        rValue = null;

        return rByteArr;
    }

    /**
     * Reuses the existing slot object, so a second call before getRValue overwrites both fields.
     * The certificate argument is what getRValue compares against the certificate's subject DN.
     */
    public void setRValue(String certificate, byte[] data) {
        if (rValue == null) {
            rValue = new RValue();
        }
        rValue.dn = certificate;
        rValue.rValue = data;
    }

    private class RValue {
        public String dn;
        public byte[] rValue;
    }

    /**
     * Gson serializes this through toJson with the field names as JSON keys. TEE carries the
     * computed digest and the other four fields are fixed.
     */
    private class LibDigests {
        private String TEE;
        private final String Fendetra;
        private final String Kica;
        private final String Koscom;
        private final String Zenbevex;

        LibDigests(String tee) {
            Fendetra = "83216f05626f1e58ca5f5e82b9bd6a16762621575e0dcc6897823bc42b5cfb9f";
            Kica      = "0d8b57d998d90afc63c873c7e90efe96c1829d89726ab82ae011ad4f7fc44005";
            Koscom    = "9daa28b2971cdea00583433ece8ac213d7232f908a982f8cb18cdee446a18ac3";
            Zenbevex   = "dae05fdb92c504073ed47940cb79466d5adae2380019f3717350c1e5005721d0";
            TEE       = tee;
        }

        /**
         * Returns null instead of throwing when parsing fails with any of the four caught
         * exception types.
         */
        public LibDigests fromJson(String json){
            LibDigests result = null;
            try {
                result = (LibDigests) JsonHelper.fromJson(json, (Type) LibDigests.class);
            } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
                result = null;
            }
            return result;
        }

        public String toJson(){
            return JsonHelper.getGson().toJson(this);
        }
    }

}
