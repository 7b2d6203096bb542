/*
 * Adapts a stream of byte arrays to PassCryptoOperation: each array is added to the shared pair
 * list as a decrypt bulk response when mode is 0 and as an encrypt bulk response otherwise.
 */
package com.samsung.android.authfw.pass;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class ByteArrayCryptoConsumer implements Consumer {

    public final int mode;
    public final ArrayList mPairList;

    public ByteArrayCryptoConsumer(ArrayList pairList, int mode) {
        this.mode = mode;
        this.mPairList = pairList;
    }

    @Override
    public final void accept(Object obj) {
        byte[] s = (byte[]) obj;
        // Any mode other than 0, negative values included, counts as encrypt.
        switch (mode) {
            case 0:
                PassCryptoOperation.addDecryptBulkResponse(mPairList, s);
                return;
            default:
                PassCryptoOperation.addEncryptBulkResponse(mPairList, s);
                return;
        }
    }
}
