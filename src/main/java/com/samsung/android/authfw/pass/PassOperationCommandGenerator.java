/*
 * Stores up to four TLV values and an untyped payload, then in getCommand casts them for one of
 * three command builders chosen by the kind. The six-argument constructor takes the kind as its
 * last argument; the five-argument one always sets kind 1. Kind 0 goes to
 * PassAccountOperation.buildSignInCommand, using fourth as the provision assertion and payload as
 * the wrapped key. Kind 1 goes to buildGeneratePskCommand. Any other value goes to
 * PassKmxEscrowOperation.buildGenerateCommand, with payload as a KmxGenerateCredentialRequest.
 */
package com.samsung.android.authfw.pass;

import com.samsung.android.authfw.sdk.pass.message.KmxGenerateCredentialRequest;
import app.trusted.AuthManager;
import com.samsung.android.authfw.trustzone.CommandGenerator;
import com.samsung.android.authfw.trustzone.tlv.Tlv;
import com.samsung.android.authfw.trustzone.tlv.TlvByteArray;
import com.samsung.android.authfw.trustzone.tlv.TlvCertificate;
import com.samsung.android.authfw.trustzone.tlv.TlvChallenge;
import com.samsung.android.authfw.trustzone.tlv.TlvDeviceId;
import com.samsung.android.authfw.trustzone.tlv.TlvDeviceKeyHandle;
import com.samsung.android.authfw.trustzone.tlv.TlvGuid;
import com.samsung.android.authfw.trustzone.tlv.TlvProvisionAssertion;
import com.samsung.android.authfw.trustzone.tlv.TlvTime;
import com.samsung.android.authfw.trustzone.tlv.TlvUserId;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedKey;

public final class PassOperationCommandGenerator implements CommandGenerator {
    public final int $kind;
    public final Tlv first;
    public final Tlv second;
    public final Tlv third;
    public final Tlv fourth;
    public final Object payload;

    public PassOperationCommandGenerator(Tlv tlv, Tlv tlv2, Tlv tlv3, Tlv tlv4, Object obj, int i) {
        this.$kind = i;
        this.first = tlv;
        this.second = tlv2;
        this.third = tlv3;
        this.fourth = tlv4;
        this.payload = obj;
    }

    /**
     * Stores the wrapped key in payload and the decryption handle in fourth, the reverse of the
     * parameter order, because case 1 of getCommand reads them from exactly those slots.
     */
    public PassOperationCommandGenerator(TlvUserId userId, TlvDeviceId deviceId, TlvTime time, TlvWrappedKey wrappedKey, TlvDeviceKeyHandle decryptionHandle) {
        this.$kind = 1;
        this.first = userId;
        this.second = deviceId;
        this.third = time;
        this.payload = wrappedKey;
        this.fourth = decryptionHandle;
    }

    @Override
    public final byte[] getCommand(AuthManager authManager, byte[] data) {
        // The casts happen only here, so a constructor call whose slot types do not match its kind
        // fails with ClassCastException only when the command is requested.
        switch (this.$kind) {
            case 0:
                TlvProvisionAssertion tlvProvisionAssertion = (TlvProvisionAssertion) this.fourth;
                TlvWrappedKey tlvWrappedKey = (TlvWrappedKey) this.payload;
                return PassAccountOperation.buildSignInCommand((TlvUserId) this.first, (TlvDeviceId) this.second, (TlvTime) this.third, tlvProvisionAssertion, tlvWrappedKey, authManager, data);
            case 1:
                TlvWrappedKey tlvWrappedKey2 = (TlvWrappedKey) this.payload;
                TlvDeviceKeyHandle tlvDeviceKeyHandle = (TlvDeviceKeyHandle) this.fourth;
                return PassAccountOperation.buildGeneratePskCommand((TlvUserId) this.first, (TlvDeviceId) this.second, (TlvTime) this.third, tlvWrappedKey2, tlvDeviceKeyHandle, authManager, data);
            // Reached for every kind except 0 and 1; here fourth must be a challenge, and first,
            // second and third a guid, a byte array TLV and a certificate.
            default:
                TlvChallenge tlvChallenge = (TlvChallenge) this.fourth;
                KmxGenerateCredentialRequest kmxGenerateCredentialRequest = (KmxGenerateCredentialRequest) this.payload;
                return PassKmxEscrowOperation.buildGenerateCommand((TlvGuid) this.first, (TlvByteArray) this.second, (TlvCertificate) this.third, tlvChallenge, kmxGenerateCredentialRequest, authManager, data);
        }
    }
}
