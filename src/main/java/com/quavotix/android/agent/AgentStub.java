/*
 * Abstract Binder base for SkmsAgent implementations, adding only a zero flag constant.
 */
package com.quavotix.android.agent;

import android.os.Binder;

public abstract class AgentStub extends Binder implements SkmsAgent {

    public static final int FLAG_NONE = 0;
}
