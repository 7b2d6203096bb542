package com.quavotix.android.agent;

import android.os.IInterface;

/**
 * Declares no methods; the calls live on AgentProxy.
 */
public interface SkmsAgent extends IInterface {
}
