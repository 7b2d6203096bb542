/*
 * Carries four fixed digest strings and a TEE digest supplied by the caller, and converts the
 * whole set to and from JSON through the shared JsonHelper Gson setup.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.args.JsonHelper;

import java.lang.reflect.Type;

// Fixed library digest values plus the TEE digest, serialized with Gson.
class LibDigests
{
    private final String Fendetra = "83216f05626f1e58ca5f5e82b9bd6a16762621575e0dcc6897823bc42b5cfb9f";
    private final String Kica = "0d8b57d998d90afc63c873c7e90efe96c1829d89726ab82ae011ad4f7fc44005";
    private final String Koscom = "9daa28b2971cdea00583433ece8ac213d7232f908a982f8cb18cdee446a18ac3";
    private final String Zenbevex = "dae05fdb92c504073ed47940cb79466d5adae2380019f3717350c1e5005721d0";
    private String TEE = null;

    /**
     * Only the TEE value varies. The four other fields always hold their fixed strings when built
     * through this constructor.
     */
    LibDigests(String tee)
    {
        TEE = tee;
    }

    /**
     * Returns null instead of throwing when the JSON is null, malformed, unreadable or not a
     * LibDigests object.
     */
    public static LibDigests fromJson(String json)
    {
        LibDigests ret;
        try
        {
            ret = (LibDigests) JsonHelper.fromJson(json, (Type) LibDigests.class);
        }
        catch(NullPointerException | ClassCastException | JsonSyntaxException | JsonIOException e)
        {
            ret = null;
        }

        return ret;
    }
    /**
     * The output includes all five fields, the fixed digests as well as TEE.
     */
    public String toJson()
    {
        return JsonHelper.getGson().toJson(this);
    }
}
