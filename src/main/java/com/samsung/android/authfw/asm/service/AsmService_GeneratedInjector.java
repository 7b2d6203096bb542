/*
 * Injection entry point that the generated component implements to fill an AsmService's
 * dependencies.
 */
package com.samsung.android.authfw.asm.service;

public interface AsmService_GeneratedInjector {
  void injectAsmService(AsmService asmService);
}
