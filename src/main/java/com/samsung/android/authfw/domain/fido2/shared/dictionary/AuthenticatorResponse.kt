package com.samsung.android.authfw.domain.fido2.shared.dictionary

/**
 * What an operation hands back to the caller: an attestation, an assertion or an error response.
 */
abstract class AuthenticatorResponse
