/*
 * Carries the same credential data as PublicKeyCredentialSource plus rpName, in a form that can be
 * written to a Parcel: @Parcelize generates the Parcel writing and CREATOR from the constructor
 * properties. validate applies the same size rules, with rpName also required to be non-empty.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary.entity

import android.os.Parcelable
import com.samsung.android.authfw.domain.common.shared.message.Message
import com.samsung.android.authfw.domain.common.shared.message.Precondition
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialType
import kotlinx.parcelize.Parcelize

@Parcelize
data class PublicKeyCredentialSourceClient(
    val credentialId: ByteArray,
    val keyHandle: ByteArray,
    val rpId: String,
    val rpName: String,
    val userHandle: ByteArray,
    val displayName: String,
    val icon: String? = null,
    val name: String,
    val signCounter: Long
) : Parcelable, Message {
    var type: String = PublicKeyCredentialType.PublicKey.value

    /**
     * Like the source class, prints array contents; rpName is included, type is not.
     */
    override fun toString() =
        "PublicKeyCredentialSourceClient(" +
        "credentialId=${credentialId.contentToString()}, " +
        "keyHandle=${keyHandle.contentToString()}, " +
        "rpId=$rpId, " +
        "rpName=$rpName, " +
        "userHandle=${userHandle.contentToString()}, " +
        "displayName=$displayName, " +
        "icon=$icon, " +
        "name=$name, " +
        "signCounter=$signCounter" +
        ")"

    override fun validate() {
        Precondition.checkArgByteArrayMinSize(credentialId, 1, "credentialId")
        Precondition.checkArgByteArrayMinSize(keyHandle, 1, "keyHandle")
        Precondition.checkArgStringMinSize(rpId,1, "rpId")
        Precondition.checkArgStringMinSize(rpName, 1,"rpName")
        Precondition.checkArgByteArrayMinSize(userHandle, 1, "userHandle")
        Precondition.checkArgStringMinSize(displayName, 0, "displayName")
        Precondition.checkArgStringMinSize(name, 1,"name")
    }
}
