/*
 * Empty package-private class with no fields or methods; nothing shown uses it.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

class AuthenticateManager$1 {
}
