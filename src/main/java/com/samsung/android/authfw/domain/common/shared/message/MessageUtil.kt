/*
 * Converts Message objects to and from JSON through JsonUtil, and adds a validation step on
 * parsing.
 */
@file:JvmName("MessageUtil")

package com.samsung.android.authfw.domain.common.shared.message

import com.google.gson.GsonBuilder
import com.samsung.android.authfw.domain.common.shared.json.JsonUtil
import com.samsung.android.authfw.sdk.fido2.api.logging.Logger
import java.util.Optional

private const val TAG = "MessageUtil"

fun <T : Message> fromJson(data: String?, classOfT: Class<T>): Optional<T> {
    // Validation runs only when JsonUtil produced a value; an IllegalArgumentException from
    // validate() is logged and becomes an empty result, while other exceptions propagate.
    return JsonUtil.fromJson(data, classOfT).flatMap { msg ->
        try {
            msg.validate()
            Optional.of(msg)
        } catch (e: IllegalArgumentException) {
            val errMsg = "json parsing error. ${e.message}"
            Logger.e(TAG, errMsg)
            Optional.empty<T>()
        }
    }
}

fun <T : Message> T.toJson(): Optional<String> {
    return JsonUtil.toJson(this)
}

inline fun <reified T : MessageWithSerializer> T.toOrderedJson(): Optional<String> {
    // Registers the type's own serializer for exactly T's class, which needs reified T.
    return JsonUtil.toJson(this, GsonBuilder().registerTypeAdapter(T::class.java, serializer).create())
}
