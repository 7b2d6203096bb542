package com.samsung.android.authfw.domain.common.shared.sealedobject

/**
 * A nested object of a sealed class that stands for one value; the companions map each value back to
 * its object.
 */
interface SealedObjectable<T> {
    val value: T
}
