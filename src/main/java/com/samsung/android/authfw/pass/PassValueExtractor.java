/*
 * Single Function class whose int kind selects one of nine conversions, letting one type stand in
 * for several lambdas. Kinds 0 to 4 wrap or unwrap TLV encrypted data, plain data and
 * partitionable lists through PassCryptoOperation. Kinds 5 and 6 decode and encode Base64 through
 * PassOperation, and the remaining kinds map lists backward or forward. The input is cast to the
 * type its kind expects, so a mismatch throws ClassCastException when apply runs.
 */
package com.samsung.android.authfw.pass;

import com.samsung.android.authfw.trustzone.tlv.TlvEncryptedData;
import com.samsung.android.authfw.trustzone.tlv.TlvPlainData;

import java.util.List;
import java.util.function.Function;

public final class PassValueExtractor implements Function {
    public final int $kind;

    public PassValueExtractor(int i) {
        this.$kind = i;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.$kind) {
            case 0:
                return PassCryptoOperation.toTlvEncryptedData((byte[]) obj);
            case 1:
                return ((TlvEncryptedData) obj).getEncryptedData();
            case 2:
                return PassCryptoOperation.wrapPartitionableList((List) obj);
            case 3:
                return PassCryptoOperation.toTlvPlainData((byte[]) obj);
            case 4:
                return ((TlvPlainData) obj).getPlainData();
            case 5:
                return PassOperation.decodeBase64((String) obj);
            case 6:
                return PassOperation.encodeBase64((byte[]) obj);
            case 7:
                return PassOperation.mapListBackward((List) obj);
            // Every kind other than 0 to 7, including negative values, falls through to
            // mapListForward.
            default:
                return PassOperation.mapListForward((List) obj);
        }
    }
}
