/*
 * Carries the result of creating a credential: an attestation object and the public key credential
 * source it belongs to. addCbor writes them as a two-entry map keyed by the integers 1 and 2.
 * Companion.fromCbor walks the parsed tokens, collecting the attestation bytes and the credential
 * fields, then builds both objects. Parse errors and missing required fields end in a null result
 * rather than an exception. The static ints i, j and k are shared by all instances and reached
 * through Companion getters and setters.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message;

import com.fasterxml.jackson.core.JsonToken;

import com.fasterxml.jackson.dataformat.cbor.CBORFactory;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.fasterxml.jackson.dataformat.cbor.CBORParser;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AuthenticatorMakeCredentialResponse extends CborGenerator {
    /**
     * These integer keys are written by addCbor, and the CBOR parser reports them back as the
     * field names "1" and "2".
     */
    private static final long FIELD_ATTESTATIONOBJECT = 1;
    private static final long FIELD_PUBLICKEYCREDENTIALSOURCE = 2;
    /**
     * Field names of the credential-source entry; the switch in fromCbor matches literals equal to
     * these, so renaming a constant here changes nothing there.
     */
    private static final String FIELD_PUBLICKEYCREDENTIALSOURCE_DISPLAYNAME = "displayName";
    private static final String FIELD_PUBLICKEYCREDENTIALSOURCE_ICON = "icon";
    private static final String FIELD_PUBLICKEYCREDENTIALSOURCE_ID = "id";
    private static final String FIELD_PUBLICKEYCREDENTIALSOURCE_KEYHANDLE = "keyHandle";
    private static final String FIELD_PUBLICKEYCREDENTIALSOURCE_NAME = "name";
    private static final String FIELD_PUBLICKEYCREDENTIALSOURCE_RPID = "rpId";
    private static final String FIELD_PUBLICKEYCREDENTIALSOURCE_SIGNCOUNTER = "signCounter";
    private static final String FIELD_PUBLICKEYCREDENTIALSOURCE_TYPE = "type";
    private static final String FIELD_PUBLICKEYCREDENTIALSOURCE_USERHANDLE = "userHandle";
    private static final String TAG = "AuthenticatorMakeCredentialResponse";
    /**
     * Static state shared across every instance, read and set through the Companion accessors.
     */
    private static int i;
    public static final Companion Companion = new Companion(null);
    private static int j;
    private static int k;
    private final AttestationObject attestationObject;
    private final PublicKeyCredentialSource publicKeyCredentialSource;

    /**
     * Acts as the Cborable.Creator, so a caller can rebuild a response from bytes without an
     * instance.
     */
    public static final class Companion implements Cborable.Creator<AuthenticatorMakeCredentialResponse> {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override // com.samsung.android.authfw.fido2.domain.authenticator.message.Cborable.Creator
        public AuthenticatorMakeCredentialResponse fromCbor(byte[] cbor) {
            Intrinsics.checkNotNullParameter(cbor, "cbor");
            // The parser over a byte array reads nothing yet, so this IOException is not expected.
            try {
                return fromCbor(new CBORFactory().createParser(cbor));
            } catch (IOException e) {
                // The caller sees null here, the same result a parse failure gives in the overload
                // below.
                return null;
            }
        }

        public final AuthenticatorMakeCredentialResponse fromCbor(CBORParser cborParser) {
            Intrinsics.checkNotNullParameter(cborParser, "cp");
            // Stays null unless every required value is found and both objects are built.
            AuthenticatorMakeCredentialResponse authenticatorMakeCredentialResponse = null;
            try {
                byte[] credentialId = null;
                byte[] keyHandle = null;
                String displayName = null;
                byte[] userHandle = null;
                String icon = null;
                String name = null;
                String rpId = null;
                AttestationObject attestationObject = null;
                // When absent, signCounter stays 0 and icon stays null; every other credential
                // field is required.
                long signCounter = 0;
                // Stops at the first end-of-map or end-of-array token, even one that closes a
                // nested map. Start tokens and unmatched names such as "2" fall through both
                // branches.
                while (!cborParser.nextToken().isStructEnd()) {
                    if (cborParser.currentToken() == JsonToken.FIELD_NAME) {
                        String fieldName = cborParser.currentName();
                        if (fieldName != null) {
                            // Each matched case reads the value token right after the name, so the
                            // next loop step moves past that value.
                            switch (fieldName) {
                                case "signCounter":
                                    // A JsonParseException in the helper yields null, and unboxing
                                    // that null throws, so the whole result becomes null.
                                    signCounter = CborGenerator.Companion.nextNumberValue(cborParser).longValue();
                                    break;
                                case "id":
                                    credentialId = CborGenerator.Companion.nextBinaryValue(cborParser);
                                    break;
                                case "icon":
                                    icon = cborParser.nextTextValue();
                                    break;
                                case "name":
                                    name = cborParser.nextTextValue();
                                    break;
                                case "rpId":
                                    rpId = cborParser.nextTextValue();
                                    break;
                                case "type":
                                    // The type value is consumed so its token is not seen again,
                                    // but it is neither stored nor checked.
                                    cborParser.nextTextValue();
                                    break;
                                case "userHandle":
                                    userHandle = CborGenerator.Companion.nextBinaryValue(cborParser);
                                    break;
                                case "displayName":
                                    displayName = cborParser.nextTextValue();
                                    break;
                                case "keyHandle":
                                    keyHandle = CborGenerator.Companion.nextBinaryValue(cborParser);
                                    break;
                            }
                        }
                    } else if (cborParser.currentToken() == JsonToken.VALUE_EMBEDDED_OBJECT && Intrinsics.areEqual(cborParser.currentName(), "1")) {
                        AttestationObject.Companion companion = AttestationObject.Companion;
                        // A binary token returns its bytes unchanged; the Base64 variant only
                        // matters if the value arrives as text.
                        byte[] binaryValue = cborParser.getBinaryValue(com.fasterxml.jackson.core.Base64Variants.getDefaultVariant());
                        Intrinsics.checkNotNullExpressionValue(binaryValue, "getBinaryValue(...)");
                        attestationObject = companion.fromCbor(binaryValue);
                    }
                }
                // Each failed check throws, and the catch below turns that into a null result; for
                // example, input without rpId stops at that check and the method returns null.
                if (credentialId == null) {
                    throw new IllegalStateException("credentialId is null");
                }
                if (keyHandle == null) {
                    throw new IllegalStateException("keyHandle is null");
                }
                if (rpId == null) {
                    throw new IllegalStateException("rpId is null");
                }
                if (userHandle == null) {
                    throw new IllegalStateException("userHandle is null");
                }
                if (displayName == null) {
                    throw new IllegalStateException("displayName is null");
                }
                if (name == null) {
                    throw new IllegalStateException("name is null");
                }
                // The type text is not passed on; the arguments go in the order id, key handle,
                // rpId, user handle, display name, icon, name, counter.
                PublicKeyCredentialSource publicKeyCredentialSource = new PublicKeyCredentialSource(credentialId, keyHandle, rpId, userHandle, displayName, icon, name, signCounter);
                if (attestationObject == null) {
                    throw new IllegalStateException("attestationObject is null");
                }
                authenticatorMakeCredentialResponse = new AuthenticatorMakeCredentialResponse(attestationObject, publicKeyCredentialSource);
            } catch (Exception e) {
            }
            return authenticatorMakeCredentialResponse;
        }

        /**
         * Accessors for the shared static ints; setting one changes the value seen by every
         * instance.
         */
        public final int getI() {
            return AuthenticatorMakeCredentialResponse.i;
        }

        public final int getJ() {
            return AuthenticatorMakeCredentialResponse.j;
        }

        public final int getK() {
            return AuthenticatorMakeCredentialResponse.k;
        }

        public final void setI(int i) {
            AuthenticatorMakeCredentialResponse.i = i;
        }

        public final void setJ(int i) {
            AuthenticatorMakeCredentialResponse.j = i;
        }

        public final void setK(int i) {
            AuthenticatorMakeCredentialResponse.k = i;
        }
    }

    /**
     * Static entry point for Java callers, with the same behavior as Companion.fromCbor(byte[]).
     */
    public static final AuthenticatorMakeCredentialResponse fromCbor(byte[] cbor) {
        return Companion.fromCbor(cbor);
    }

    public AuthenticatorMakeCredentialResponse(AttestationObject attestationObject, PublicKeyCredentialSource publicKeyCredentialSource) {
        // Both parts are rejected when null, which lets addCbor count two map entries.
        Intrinsics.checkNotNullParameter(attestationObject, "attestationObject");
        Intrinsics.checkNotNullParameter(publicKeyCredentialSource, "publicKeyCredentialSource");
        this.attestationObject = attestationObject;
        this.publicKeyCredentialSource = publicKeyCredentialSource;
    }

    @Override // com.samsung.android.authfw.fido2.domain.authenticator.message.CborGenerator
    public void addCbor(CBORGenerator cborWriter) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        // Both values are non-null after construction, so the declared map length is 0 + 2 = 2,
        // matching the two writes below.
        writeStartMap(cborWriter, 0, this.attestationObject, this.publicKeyCredentialSource);
        // The attestation object is encoded on its own first, and writeObjectField stores those
        // bytes as one byte-array value, which fromCbor reads back under "1".
        writeObjectField(cborWriter, FIELD_ATTESTATIONOBJECT, this.attestationObject.toCbor());
        // The credential source is wrapped so that it writes itself as the value of key 2 through
        // its own addCbor.
        writeCborableField(cborWriter, FIELD_PUBLICKEYCREDENTIALSOURCE, new AuthenticatorPublicKeyCredentialSource(this.publicKeyCredentialSource));
        writeEndMap(cborWriter);
    }

    public final AttestationObject getAttestationObject() {
        return this.attestationObject;
    }

    public final PublicKeyCredentialSource getPublicKeyCredentialSource() {
        return this.publicKeyCredentialSource;
    }
}
