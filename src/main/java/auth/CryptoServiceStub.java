package auth;

import android.os.Binder;

/**
 * Service-side base type for the crypto interface, extending Binder.
 */
public abstract class CryptoServiceStub extends Binder implements CryptoService {
    public static final int defaultCode = 0;
}
