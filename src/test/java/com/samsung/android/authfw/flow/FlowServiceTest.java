package com.samsung.android.authfw.flow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * FlowService's binder through a remote client's proxy: the TrustZone stand-ins refuse, and the
 * refusal reaches the caller as the operation's own failure answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowServiceTest {
    @Test
    public void trustZoneRefusalsReachTheCaller() throws Exception {
        IFlowService flow = new IFlowService.Stub.Proxy(
                Robolectric.buildService(FlowService.class).create().get().onBind(new Intent()));
        assertEquals(1, flow.getVersion());

        // fingerprint (2): a message that is not 32 bytes is an invalid parameter; one the TA does not verify fails
        assertEquals(66, flow.preProcessIdentify(2, new byte[31]));
        assertEquals(65, flow.preProcessIdentify(2, new byte[32]));
        // the TA wraps nothing: no answer
        assertNull(flow.postProcessIdentify(2, new byte[32]));
        // iris: the 4-byte header is taken off the answer
        assertArrayEquals(new byte[] {5, 6}, flow.postProcessIdentify(1, new byte[] {1, 2, 3, 4, 5, 6}));
        // a command the TA does not run answers empty
        assertArrayEquals(new byte[0], flow.processTlv(1, new byte[] {1, 2}));
    }
}
