/*
 * Binder interface for reading typed flag values by name, where each call takes a default and a
 * module version, plus an init call that receives an ObjectWrapper.
 */
package flags;

import android.os.IInterface;

import wrapper.ObjectWrapper;

public abstract interface FlagProvider
  extends IInterface
{
  public abstract boolean getBooleanFlagValue(String flagName, boolean defaultValue, int moduleVersion);

  public abstract int getIntFlagValue(String flagName, int defaultValue, int moduleVersion);

  public abstract long getLongFlagValue(String flagName, long defaultValue, int moduleVersion);

  public abstract String getStringFlagValue(String flagName, String defaultValue, int moduleVersion);

  public abstract void init(ObjectWrapper flagContext);
}
