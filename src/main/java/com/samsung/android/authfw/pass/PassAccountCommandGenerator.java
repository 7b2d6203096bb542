/*
 * Holds four TLV values plus an int selector and, when a command is requested, passes them with
 * the AuthManager and the received byte array to one of two PassAccountOperation builders,
 * returning that builder's bytes. Kind 0 builds the sign-up command from a user id, device id,
 * time and wrapped key. Every other kind builds the RequestKek command from a nonce, a client hash
 * password and two certificates. The slots are typed only as Tlv, so the constructor arguments
 * must match what the chosen kind casts them to.
 */
package com.samsung.android.authfw.pass;

import app.trusted.AuthManager;
import com.samsung.android.authfw.trustzone.CommandGenerator;
import com.samsung.android.authfw.trustzone.tlv.Tlv;
import com.samsung.android.authfw.trustzone.tlv.TlvCertificate;
import com.samsung.android.authfw.trustzone.tlv.TlvDeviceId;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvSaClientHashPassword;
import com.samsung.android.authfw.trustzone.tlv.TlvTime;
import com.samsung.android.authfw.trustzone.tlv.TlvUserId;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedKey;

public final class PassAccountCommandGenerator implements CommandGenerator {
    public final int $kind;
    public final Tlv first;
    public final Tlv second;
    public final Tlv third;
    public final Tlv fourth;

    public PassAccountCommandGenerator(Tlv tlv, Tlv tlv2, Tlv tlv3, Tlv tlv4, int i) {
        this.$kind = i;
        this.first = tlv;
        this.second = tlv2;
        this.third = tlv3;
        this.fourth = tlv4;
    }

    @Override
    public final byte[] getCommand(AuthManager authManager, byte[] data) {
        switch (this.$kind) {
            case 0:
                TlvTime tlvTime = (TlvTime) this.third;
                TlvWrappedKey tlvWrappedKey = (TlvWrappedKey) this.fourth;
                return PassAccountOperation.buildSignUpCommand((TlvUserId) this.first, (TlvDeviceId) this.second, tlvTime, tlvWrappedKey, authManager, data);
            // Any kind other than 0 lands here, including negative values; a mistyped slot shows
            // up as a ClassCastException when getCommand runs, not at construction.
            default:
                TlvCertificate tlvCertificate = (TlvCertificate) this.third;
                TlvCertificate tlvCertificate2 = (TlvCertificate) this.fourth;
                return PassAccountOperation.buildRequestKekCommand((TlvNonce) this.first, (TlvSaClientHashPassword) this.second, tlvCertificate, tlvCertificate2, authManager, data);
        }
    }
}
