/*
 * Turns an IBinder into a FlagProvider: a null binder gives null, a same-process implementation is
 * returned as it is, and any other binder is wrapped in a FlagProviderProxy.
 */
package flags;

import android.os.IBinder;
import android.os.IInterface;

import binder.BinderBase;

public abstract class FlagProviderStub extends BinderBase
  implements FlagProvider
{
  public static FlagProvider asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface iinterface = binder.queryLocalInterface("com.google.android.gms.flags.IFlagProvider");
    if ((iinterface instanceof FlagProvider))
      return (FlagProvider)iinterface;
    return new FlagProviderProxy(binder);
  }
}
