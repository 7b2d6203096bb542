// Stand-in for the government PKI toolkit's (GPKI API) error, which no registry serves: the failure
// that each of the stand-in's calls throws.
package com.gpki.gpkiapi.exception;

public class GpkiApiException extends Exception {
    public GpkiApiException(String message) {
        super(message);
    }

    public GpkiApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
