/*
 * Maps each SKMS command constant to its integer code and back, using a lookup table filled once
 * when the enum class loads.
 */
package com.samsung.android.authfw.common.skms;

import java.util.HashMap;
import java.util.Map;

public enum SkmsCommand {

    GET_SE_IDENTIFIER(0x67),
    ELIGIBILITY_CHECK(0x69),
    SEI_TSM_OPERATION(0x65),
    SEI_TSM_OPERATION_DA(0x6C);

    private static final Map<Integer, SkmsCommand> typeByValue = new HashMap<Integer, SkmsCommand>();

    static {
        for (SkmsCommand type : SkmsCommand.values()) {
            typeByValue.put(type.mCommand, type);
        }
    }

    private int mCommand;

    SkmsCommand(int command) {
        mCommand = command;
    }

    /**
     * Returns null for any value no constant carries, for example toCommand(0x66).
     */
    public static SkmsCommand toCommand(int value) {
        return typeByValue.get(value);
    }

    public int getValue() {
        return mCommand;
    }
}
