package com.samsung.android.authfw.domain.fido2.shared.dictionary

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.samsung.android.authfw.domain.common.shared.message.MessageWithSerializer
import java.lang.reflect.Type

/**
 * The client data whose JSON is hashed into clientDataHash. Its keys are written in the order type,
 * challenge, origin, through CollectedClientDataSerializer.
 */
data class CollectedClientData(
    val type: String,
    val challenge: String,
    val origin: String
) : MessageWithSerializer {
    override val serializer: JsonSerializer<*>
        get() = CollectedClientDataSerializer()

    companion object {
        @JvmStatic
        fun serialize(src: CollectedClientData, type: Type?, context: JsonSerializationContext?): JsonElement {
            return JsonObject().apply {
                addProperty("type", src.type)
                addProperty("challenge", src.challenge)
                addProperty("origin", src.origin)
            }
        }
    }
}
