/*
 * Holds one stored public key credential, with its ids, relying party, user data and sign counter,
 * as a Message whose validate checks field sizes. toString prints byte arrays through
 * contentToString, so their bytes appear rather than array references.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary.entity

import com.samsung.android.authfw.domain.common.shared.message.Message
import com.samsung.android.authfw.domain.common.shared.message.Precondition
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialType

data class PublicKeyCredentialSource(
    val credentialId: ByteArray,
    val keyHandle: ByteArray,
    val rpId: String,
    val userHandle: ByteArray,
    val displayName: String,
    val icon: String? = null,
    val name: String,
    val signCounter: Long
) : Message {
    /**
     * Declared outside the constructor, so it is left out of equals, hashCode, copy and toString,
     * and starts as the PublicKey type's value.
     */
    var type: String = PublicKeyCredentialType.PublicKey.value

    override fun toString(): String {
        return "PublicKeyCredentialSource(" +
                "credentialId=${credentialId.contentToString()}, " +
                "keyHandle=${keyHandle.contentToString()}, " +
                "rpId=$rpId, " +
                "userHandle=${userHandle.contentToString()}, " +
                "displayName=$displayName, " +
                "icon=$icon, " +
                "name=$name, " +
                "signCounter=$signCounter" +
                ")"
    }

    override fun validate() {
        Precondition.checkArgByteArrayMinSize(credentialId, 1, "credentialId")
        Precondition.checkArgByteArrayMinSize(keyHandle, 1, "keyHandle")
        Precondition.checkArgStringMinSize(rpId, 1, "rpId")
        Precondition.checkArgByteArrayMinSize(userHandle, 1, "userHandle")
        // A minimum of 0 lets an empty display name pass, while name and the other checked fields
        // need at least one element; icon and signCounter are not checked.
        Precondition.checkArgStringMinSize(displayName, 0, "displayName")
        Precondition.checkArgStringMinSize(name, 1, "name")
    }
}
