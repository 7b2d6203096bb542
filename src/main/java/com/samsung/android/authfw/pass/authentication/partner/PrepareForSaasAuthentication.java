/*
 * Prepare step for SaaS authentication. All behaviour comes from PrepareForSaasOperation; this
 * subclass supplies only its log tag and the SAAS_AUTH transaction type it reports. The pre-info
 * goes unchanged to the base constructor, which takes the authentication and channel info from it.
 */
package com.samsung.android.authfw.pass.authentication.partner;

import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SaasPreInfo;

public class PrepareForSaasAuthentication extends PrepareForSaasOperation
{
    private static final String TAG = PrepareForSaasAuthentication.class.getSimpleName();

    public PrepareForSaasAuthentication(int requestCode, int applicationUid, RpInfo rpInfo,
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
        return SamsungPassNetworkOperations.TransactionType.SAAS_AUTH;
    }
}
