/*
 * Abstract Binder-backed base for implementing SamsungPassService, holding only a zero defaultCode
 * constant.
 */
package auth;

import android.os.Binder;

public abstract class SamsungPassServiceStub extends Binder implements SamsungPassService {
    public static final int defaultCode = 0;
}
