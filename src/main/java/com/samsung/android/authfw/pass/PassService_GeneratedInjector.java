/*
 * Declares the hook through which the generated component injects a PassService's @Inject fields.
 */
package com.samsung.android.authfw.pass;

public abstract interface PassService_GeneratedInjector {
  public abstract void injectPassService(PassService arg0);
}
