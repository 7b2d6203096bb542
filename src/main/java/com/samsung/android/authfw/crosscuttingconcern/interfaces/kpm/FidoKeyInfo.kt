/*
 * Describes a FIDO key by its version, user-verification method, roaming flag and algorithm, and
 * derives its names from them. For example, V2 with Face, not roaming and ECC_P256 gives keyName
 * FIDO2_Bound_FACE and keyFullName FIDO2_Bound_FACE_ECC_P256.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm

data class FidoKeyInfo(
    val version: Version,
    val uv: UserVerifyType,
    val isRoaming: Boolean,
    val algorithm: Algorithm
) {
    enum class Version(val vName: String) {
        V1("FIDO"),
        V2("FIDO2")
    }

    enum class UserVerifyType(val type: String, val value: Int) {
        Fingerprint("FP", 2),
        Iris("IRIS", 64),
        Face("FACE", 16);

        companion object {
            /**
             * Returns null when no entry matches, for example from(4).
             */
            fun from(value: Int) = values().firstOrNull { value == it.value }
        }
    }

    enum class Algorithm(val alg: Int) {
        ECC_P256(1), RSA_2048(3);

        companion object {
            /**
             * Codes with no entry, such as 2, yield null.
             */
            fun from(alg: Int) = values().firstOrNull { alg == it.alg }
        }
    }

    val keyName
        get(): String {
            val roaming = if (isRoaming) "Roaming" else "Bound"
            return "${version.vName}_${roaming}_${uv.type}"
        }

    val keyFullName get() = "${keyName}_${algorithm.name}"
}
