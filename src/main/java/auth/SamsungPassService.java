package auth;

import android.os.IInterface;

/**
 * The root interface of the pass service ("com.samsung.android.samsungpass.sdk.ISamsungPassService").
 * PassServiceClient issues its transactions on the binder directly, so it declares no methods.
 */
public interface SamsungPassService extends IInterface {
}
