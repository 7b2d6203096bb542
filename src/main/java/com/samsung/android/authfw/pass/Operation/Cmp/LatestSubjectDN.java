/*
 * Holds a fingerprint and an iris subject DN string, both null by default, and serializes them to
 * JSON with the shared Gson instance.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import com.samsung.android.authfw.pass.common.args.JsonHelper;

class LatestSubjectDN {
    String Fingerprint = null;
    String Iris = null;

    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }
}
