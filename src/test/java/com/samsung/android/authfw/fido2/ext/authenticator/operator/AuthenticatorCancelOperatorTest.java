package com.samsung.android.authfw.fido2.ext.authenticator.operator;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.AbortException;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.observers.TestObserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorCancelOperatorTest {
    @Test
    public void cancelFailsThePendingOperationWithAbort() {
        AuthenticatorCancelOperator operator = new AuthenticatorCancelOperator();
        TestObserver<String> pending = operator.createCancellableOperation(Single.<String>never()).test();
        operator.cancelOperation();
        pending.assertError(AbortException.class);

        // once it ended, a later cancel reaches nothing
        TestObserver<String> done = operator.createCancellableOperation(Single.just("ok")).test();
        operator.cancelOperation();
        done.assertValue("ok");
        done.assertNoErrors();
    }
}
