/*
 * Abstract Binder-backed base for implementing RelayPassService, holding only a zero defaultCode
 * constant.
 */
package auth;

import android.os.Binder;

public abstract class RelayPassServiceStub extends Binder implements RelayPassService {
    public static final int defaultCode = 0;
}
