/*
 * Prepare step for SaaS unbinding. Like its bind and authentication siblings, it takes the whole
 * flow from PrepareForSaasOperation and adds only its log tag and the SAAS_UNBIND transaction type
 * it reports. The pre-info is passed unchanged to the base constructor.
 */
package com.samsung.android.authfw.pass.authentication.partner;

import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SaasPreInfo;

public class PrepareForSaasUnbind extends PrepareForSaasOperation
{
    private static final String TAG = PrepareForSaasUnbind.class.getSimpleName();

    public PrepareForSaasUnbind(int requestCode, int applicationUid, RpInfo rpInfo,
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
        return SamsungPassNetworkOperations.TransactionType.SAAS_UNBIND;
    }
}
