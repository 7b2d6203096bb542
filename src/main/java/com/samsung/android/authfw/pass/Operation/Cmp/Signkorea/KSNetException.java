/*
 * Exception type that KSNet throws for connection and framing failures; the int constructor stores
 * the code as its decimal string message.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Signkorea;

import com.lumensoft.ks.b;

public class KSNetException extends b {
    public KSNetException() {
        super();
    }

    public KSNetException(String msg) {
        super(msg);
    }

    public KSNetException(int errCode) {
        super(Integer.toString(errCode));
    }

    private static final long serialVersionUID = 1L;

}
