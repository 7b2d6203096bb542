/*
 * Proxy that only stores the service binder; PassServiceClient transacts on that binder directly.
 */
package auth;

import android.os.IBinder;

public final class SamsungPassServiceProxy implements SamsungPassService {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
