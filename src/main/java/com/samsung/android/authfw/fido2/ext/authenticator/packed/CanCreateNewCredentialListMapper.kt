/*
 * Flattens a looked-up list of credential sources into an Observable that emits each element in
 * list order; an empty list completes without emitting.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed

import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

internal object CanCreateNewCredentialListMapper : (List<PublicKeyCredentialSource>) -> ObservableSource<PublicKeyCredentialSource> {
    override fun invoke(listSource: List<PublicKeyCredentialSource>) = Observable.fromIterable(listSource)
}
