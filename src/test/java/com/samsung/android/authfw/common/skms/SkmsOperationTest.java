package com.samsung.android.authfw.common.skms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import com.quavotix.android.agent.SKMSData;
import com.samsung.android.authfw.common.CommonContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SkmsOperationTest {
    private static final String CPLC = "0123456789abcdef0123456789abcdef0123456789";

    /** The agent's side of submitData: reads the SKMSData through its CREATOR and answers by command. */
    private static class Agent extends Binder {
        final List<SKMSData> received = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.quavotix.android.agent.SKMSAgent");
            SKMSData sent = data.readInt() != 0 ? SKMSData.CREATOR.createFromParcel(data) : null;
            received.add(sent);
            reply.writeNoException();
            switch (SkmsCommand.toCommand(sent.type)) {
                case ELIGIBILITY_CHECK: reply.writeString(SkmsErrorCode.SUCCEED.getValue()); break;
                case GET_SE_IDENTIFIER: reply.writeString(CPLC); break;
                case SEI_TSM_OPERATION: reply.writeString(SkmsErrorCode.ESE_NO_RESPONSE.getValue()); break;
                default: reply.writeString(null); break;
            }
            return true;
        }
    }

    @Test
    public void tsmOperationSendsServiceAndFcidAndMapsTheAgentsAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        CommonContext.set(app, null, null);
        Agent agent = new Agent();
        ShadowApplication shadow = shadowOf(app);
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true);
        shadow.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.quavotix.android.agent.SKMSAgentService").setPackage("com.quavotix.android.agent"),
                new ComponentName("com.quavotix.android.agent", "com.quavotix.android.agent.SKMSAgentService"), agent);

        assertEquals(SkmsErrorCode.ESE_NO_RESPONSE,
                SkmsOperation.getInstance().executeTsmOperation("sid", false, new String[] {"t0", "t1"}, null));
        assertEquals(3, agent.received.size());
        SKMSData tsm = agent.received.get(2);
        assertEquals(SkmsCommand.SEI_TSM_OPERATION.getValue(), tsm.type);
        assertEquals("sid", tsm.label);
        assertEquals(CPLC.substring(0, 36), tsm.description);
        assertArrayEquals(new String[] {"t0", "t1", null, null, null}, tsm.tags);

        // Eligibility and CPLC are kept; an empty answer becomes SKMS_ERROR.
        assertEquals(SkmsErrorCode.SKMS_ERROR, SkmsOperation.getInstance().executeTsmOperation("sid", true, null, null));
        assertEquals(4, agent.received.size());
        assertEquals(SkmsCommand.SEI_TSM_OPERATION_DA.getValue(), agent.received.get(3).type);
    }
}
