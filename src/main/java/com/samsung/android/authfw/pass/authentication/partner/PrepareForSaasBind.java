/*
 * Prepare step for SaaS binding. The message flow, token building and result reporting all come
 * from PrepareForSaasOperation; this subclass adds only its log tag and reports SAAS_BIND as its
 * transaction type. The pre-info is handed unchanged to the base constructor.
 */
package com.samsung.android.authfw.pass.authentication.partner;

import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SaasPreInfo;

public class PrepareForSaasBind extends PrepareForSaasOperation
{
    private static final String TAG = PrepareForSaasBind.class.getSimpleName();

    public PrepareForSaasBind(int requestCode, int applicationUid, RpInfo rpInfo,
                              SaasPreInfo preInfo, IAuthenticateListener listener)
    {
        super(requestCode, applicationUid, rpInfo, preInfo, listener);
    }

    @Override
    public String getTag()
    {
        return TAG;
    }

    @Override
    public SamsungPassNetworkOperations.TransactionType getTransactionType()
    {
        return SamsungPassNetworkOperations.TransactionType.SAAS_BIND;
    }
}
