/*
 * Hilt entry point through which the generated component injects Fido2Activity.
 */
package com.samsung.android.authfw.fido2.presentation.ui;

public interface Fido2Activity_GeneratedInjector {
  void injectFido2Activity(Fido2Activity fido2Activity);
}
