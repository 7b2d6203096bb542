package com.samsung.android.authfw.domain.common.shared.message

import com.google.gson.JsonSerializer

/**
 * A message that is written to JSON through its own serializer, which fixes the order of its keys.
 */
interface MessageWithSerializer {
    val serializer: JsonSerializer<*>
}
