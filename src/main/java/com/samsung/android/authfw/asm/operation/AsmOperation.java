package com.samsung.android.authfw.asm.operation;

/**
 * 우리는 ASM operation을 비동기적으로 execute 한다.
 * 이때 이 메서드를 사용한다.
 */
public interface AsmOperation extends Runnable {
    /**
     * Asynchronous entry point, declared alongside the inherited Runnable.run().
     */
    void executeAsync();
}
