package com.sec.android.fido.uaf.message.metadata.statement;

import com.google.common.base.Preconditions;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

/**
 * Accuracy of a code (PIN) verification method: its base, minimum length and retry limits.
 */
public class CodeAccuracyDescriptor implements Message {
    private Integer base;
    private Integer minLength;
    private Integer maxRetries;     // optional
    private Integer blockSlowdown;  // optional

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public void validate() {
        Preconditions.checkState(base != null && TypeValidator.isUnsignedShort(base), "base is invalid");
        Preconditions.checkState(minLength != null && TypeValidator.isUnsignedShort(minLength), "minLength is invalid");
        Preconditions.checkState(maxRetries == null || TypeValidator.isUnsignedShort(maxRetries), "maxRetries is invalid");
        Preconditions.checkState(blockSlowdown == null || TypeValidator.isUnsignedShort(blockSlowdown), "blockSlowdown is invalid");
    }
}
