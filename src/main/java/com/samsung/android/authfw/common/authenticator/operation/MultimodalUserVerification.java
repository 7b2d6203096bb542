/*
 * Holds the process-wide list of user verification types that can be combined for multimodal
 * authentication. A static initializer fills the list once, when the class loads, and only if the
 * device supports multimodal authentication; otherwise the list stays empty. Callers can test
 * membership or take a read-only snapshot.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import android.content.Context;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.Feature;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MultimodalUserVerification {

    private static final String TAG = "MultimodalUserVerification";

    /**
     * Filled only by the static initializer and kept in ascending order.
     */
    private static List<Integer> sSupportedUserVerifications = new ArrayList<>();

    /**
     * Zero means no type is selected, which makes it the starting value when type bits are OR-ed
     * together.
     */
    public static final int DONT_CARE = 0;

    private MultimodalUserVerification() {
        throw new AssertionError();
    }

    static {
        // Candidate user verification types: fingerprint (2) and iris (64)
        Integer[] arrayListEntry = {
            2, 64
        };

        if (Feature.isSupportMultimodalAuthentication()) {
            for (int i = 0; i < arrayListEntry.length; i++) {
                int status = arrayListEntry[i];

                Context context = CommonContext.get();
                // A candidate is kept only if an operation can be created for it and reports the
                // feature enabled; for example, a device without iris ends with [2].
                AuthenticatorDeviceOperation deviceOperation = AuthenticatorDeviceOperations.create(context, status);

                if (deviceOperation != null && deviceOperation.isFeatureEnabled(context, status)) {
                    CommonLog.v(TAG, "Added : " + status);
                    sSupportedUserVerifications.add(arrayListEntry[i]);
                }
            }

            // Sorting keeps the list ascending regardless of the order of the candidates.
            Collections.sort(sSupportedUserVerifications);
        }
    }

    public static boolean contains(Integer item) {
        // A null item yields false without searching the list.
        return item != null && sSupportedUserVerifications.contains(item);
    }

    public static List<Integer> getSupportedUserVerifications() {
        // A copy is wrapped read-only, so callers can neither modify the shared list nor reach it
        // through the result.
        return Collections.unmodifiableList(new ArrayList<>(sSupportedUserVerifications));
    }
}
