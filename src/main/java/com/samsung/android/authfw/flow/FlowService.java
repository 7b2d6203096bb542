/*
 * Bound Android service that exposes the flow binder. onCreate builds one FlowServiceImpl and one
 * RoamingFlowAuthServiceCommandOperation, and onBind hands that same binder to every client. Each
 * binder call is forwarded to the shared operation object.
 */
package com.samsung.android.authfw.flow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FlowService extends Service {
    private static final String TAG = "FlowService";
    private FlowServiceImpl mFlowServiceImpl;
    private RoamingFlowAuthServiceCommandOperation mRoamingFlowAuthServiceCommandOperation;

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return this.mFlowServiceImpl;

    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Start FlowService");
        // onBind returns this field, so it must be set here before any client binds.
        if (this.mFlowServiceImpl == null) {
            this.mFlowServiceImpl = new FlowServiceImpl();
        }
        if (this.mRoamingFlowAuthServiceCommandOperation == null) {
            this.mRoamingFlowAuthServiceCommandOperation = new RoamingFlowAuthServiceCommandOperation();
        }
    }

    public class FlowServiceImpl extends IFlowService.Stub {
        private FlowServiceImpl() {
        }

        @Override // com.samsung.android.authfw.flow.IFlowService
        public int getVersion() {
            // Fixed interface version reported to clients; the Default implementation reports 0
            // instead.
            return 1;
        }

        @Override // com.samsung.android.authfw.flow.IFlowService
        public int preProcessIdentify(int i, byte[] message) {
            Log.i(FlowService.TAG, "preProcessIdentify");
            return FlowService.this.mRoamingFlowAuthServiceCommandOperation.preProcessIdentify(FlowService.this.getApplicationContext(), i, message);
        }

        @Override // com.samsung.android.authfw.flow.IFlowService
        public byte[] postProcessIdentify(int i, byte[] message) {
            return FlowService.this.mRoamingFlowAuthServiceCommandOperation.postProcessIdentify(i, message);
        }

        @Override // com.samsung.android.authfw.flow.IFlowService
        public byte[] processTlv(int i, byte[] commandTlv) {
            Log.i(FlowService.TAG, "processTlv");
            // Narrowing to short keeps only the low 16 bits: 13314 passes through unchanged, and
            // 13314 + 65536 would also arrive as 13314.
            return FlowService.this.mRoamingFlowAuthServiceCommandOperation.processTlv((short) i, commandTlv);
        }
    }
}
