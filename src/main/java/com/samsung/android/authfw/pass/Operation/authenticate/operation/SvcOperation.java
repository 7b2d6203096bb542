/*
 * Contract for service-side authenticate operations, adding the calling app's package, group and
 * whitelisted certificate hash, a stored service result, and a one-way external-certificate flag
 * to Operation.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.operation;

import android.content.Context;

import com.samsung.android.authfw.pass.common.args.ResultDataArgs;

public interface SvcOperation extends Operation {
    String getApplicationGroup();

    String getPkgName();

    ResultDataArgs getSvcResult();

    String getWhiteListAppCert();

    boolean isExternalCertificateRequired();

    boolean isNonVolatileFidoAuthVerifyTokenRequired(Context context);

    void setIsExternalCertificateRequired();

    void setSvcResult(ResultDataArgs resultDataArgs);
}
