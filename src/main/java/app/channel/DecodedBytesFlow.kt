/*
 * Emits one byte array per collection: the base64url decoding of encoded, or fallback when encoded
 * is empty.
 */
package app.channel

import com.samsung.android.authfw.crosscuttingconcern.tools.base64.Base64Kt
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DecodedBytesFlow(
    private val encoded: String,
    private val fallback: ByteArray,
) : Flow<ByteArray> {
    override suspend fun collect(collector: FlowCollector<ByteArray>) {
        // The fallback emitted here is the caller's own array instance, not a copy.
        val result = if (encoded.isEmpty()) fallback else Base64Kt.decodeBase64Url(encoded)
        collector.emit(result)
    }
}
