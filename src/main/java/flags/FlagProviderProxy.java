/*
 * FlagProvider implementation that wraps the IBinder given by FlagProviderStub.asInterface when
 * the binder has no local FlagProvider; asBinder returns that binder.
 */
package flags;

import android.os.IBinder;
import android.os.IInterface;

import wrapper.ObjectWrapper;

public final class FlagProviderProxy
  implements FlagProvider, IInterface
{
  /**
   * The binder passed in by the constructor, returned unchanged by asBinder.
   */
  public final IBinder binder;

  public FlagProviderProxy(IBinder binder)
  {
    this.binder = binder;
  }

  @Override
  public final IBinder asBinder()
  {
    return this.binder;
  }

  public final boolean getBooleanFlagValue(String flagName, boolean defaultValue, int moduleVersion)
  {
    return false;
  }

  public final int getIntFlagValue(String flagName, int defaultValue, int moduleVersion)
  {
    return 0;
  }

  public final long getLongFlagValue(String flagName, long defaultValue, int moduleVersion)
  {
    return 0L;
  }

  public final String getStringFlagValue(String flagName, String defaultValue, int moduleVersion)
  {
    return null;
  }

  public final void init(ObjectWrapper flagContext)
  {
  }
}
