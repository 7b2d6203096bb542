/*
 * Builds a lookup map from a sealed class's nested objects, keyed by each object's value, using
 * reflection.
 */
package com.samsung.android.authfw.domain.common.shared.sealedobject

class SealedObjectUtil private constructor() {

    companion object {

        /**
         * Expects every nested class except Companion to be an object with a public static
         * INSTANCE field; getField throws otherwise. The key cast to T is unchecked, and with
         * duplicate values toMap keeps the last pair.
         */
        inline fun <reified T, reified O: SealedObjectable<T>> extractFields(sealedClazz: Class<O>): Map<T, SealedObjectable<*>> {
            return sealedClazz.declaredClasses
                    .filter { field ->
                        field.simpleName != "Companion"
                    }
                    .map { field ->
                        field.getField("INSTANCE")
                    }
                    .map { field ->
                        val obj = field.get(null) as SealedObjectable<*>
                        val key = obj.value as T
                        Pair(key, obj)
                    }
                    .toMap()
        }
    }
}
