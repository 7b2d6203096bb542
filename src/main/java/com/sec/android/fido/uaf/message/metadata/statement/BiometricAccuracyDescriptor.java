package com.sec.android.fido.uaf.message.metadata.statement;

import com.google.common.base.Preconditions;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

/**
 * Accuracy of a biometric verification method: its error rates and retry limits, all optional.
 */
public class BiometricAccuracyDescriptor implements Message {
    private Double FAR;
    private Double FRR;
    private Double EER;
    private Double FAAR;
    private Integer maxReferenceDataSets;
    private Integer maxRetries;
    private Integer blockSlowdown;

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public void validate() {
        Preconditions.checkState(maxReferenceDataSets == null || TypeValidator.isUnsignedShort(maxReferenceDataSets),
                "maxReferenceDataSets is invalid");
        Preconditions.checkState(maxRetries == null || TypeValidator.isUnsignedShort(maxRetries), "maxRetries is invalid");
        Preconditions.checkState(blockSlowdown == null || TypeValidator.isUnsignedShort(blockSlowdown), "blockSlowdown is invalid");
    }
}
