/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.samsung.android.authfw.pass.Networks.Message;

class UnbindRequest$1 {}
