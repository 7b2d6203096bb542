package com.sec.android.fido.uaf.message.metadata.statement;

import com.google.common.base.Preconditions;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

/**
 * Accuracy of a pattern verification method: its minimum complexity and retry limits.
 */
public class PatternAccuracyDescriptor implements Message {
    private Long minComplexity;
    private Integer maxRetries;     // optional
    private Integer blockSlowdown;  // optional

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public void validate() {
        Preconditions.checkState(minComplexity != null && TypeValidator.isUnsignedLong(minComplexity), "minComplexity is invalid");
        Preconditions.checkState(maxRetries == null || TypeValidator.isUnsignedShort(maxRetries), "maxRetries is invalid");
        Preconditions.checkState(blockSlowdown == null || TypeValidator.isUnsignedShort(blockSlowdown), "blockSlowdown is invalid");
    }
}
