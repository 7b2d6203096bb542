/*
 * Supplies a bundled logo bitmap for a few caller packages. getPartnerBi accepts only three
 * hard-coded package names. For each, it asks PackageVerifier for the installed app's certificate
 * hash and compares it with a stored constant. Only on an exact match does it decode the drawable
 * for that package; otherwise it returns null. The class is a lazily created singleton with no
 * per-instance state besides its log tag.
 */
package com.samsung.android.authfw.common.bi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.R;
import com.samsung.android.authfw.pass.permission.PackageVerifier;

import java.util.HashMap;
import java.util.Map;

public class BiHelper
{

    private static BiHelper sINSTANCE = null;
    private final String TAG = BiHelper.class.getSimpleName();
    private static final String PKG_NAME_BAC = "com.infonow.bofa.spass";
    private static final String APP_HASH_BAC = "MjFrbUM4QU5hK0JJbDF1QjJMeW9HYnR2bkpTV2FPOWxvZ2JuNXc4RTBoUQ";

    private static final String PKG_NAME_WOORI = "com.wooribank.pib.smart";
    private static final String APP_HASH_WOORI = "dThhb0RncStseTk3Y2h3Si8yakZBR3VDb1JHMWZENjMwNThvNjBiOXNFQQ";

    private static final String PKG_NAME_WOORI_PAY = "com.wooribank.smart.dream";
    private static final String APP_HASH_WOORI_PAY = "dThhb0RncStseTk3Y2h3Si8yakZBR3VDb1JHMWZENjMwNThvNjBiOXNFQQ";

    /**
     * Table from package name to hash string, filled once by the static initializer when the class
     * loads.
     */
    private static final Map<String, String> mPassBiDisplayist;
    static
    {
        mPassBiDisplayist = new HashMap<String, String>();

        mPassBiDisplayist.put("org.kftc.fido.lnk.lnk_app", "THpJMGVCUkNGaHFibEdwNmtla2l5MnBjQjMwNDlkZWZxQkoxRks4UnZuQQ");

        mPassBiDisplayist.put("com.sds.mms.ui", "UVNST1U3aXlMUnVJT1QrLzFIcVNNZURiWTRFbEdadFpwSHI2YnJyYVhLUQ");

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized BiHelper getInstance()
    {
        if (sINSTANCE == null)
        {
            sINSTANCE = new BiHelper();
        }
        return sINSTANCE;
    }

    /**
     * Returns true for every input; pkgName is not examined.
     */
    public boolean hidePartnerBi(String pkgName)
    {
        return true;
    }

    public Bitmap getPartnerBi(Context context, String pkgName)
    {
        if (context == null)
        {
            CommonLog.e(TAG, "context is null");
            return null;
        }

        // The null check must come before the switch, because switching on a null String throws
        // NullPointerException; an empty name is rejected here as well.
        if (pkgName == null || pkgName.length() == 0)
        {
            CommonLog.e(TAG, "pkg is null");
            return null;
        }

        final Bitmap bitmapImage;
        String certificateHash = null;

        switch (pkgName)
        {
            case PKG_NAME_BAC:
                certificateHash = APP_HASH_BAC;
                // equals is called on the constant, so a null hash from the verifier compares
                // false and yields a null bitmap instead of an exception.
                if (certificateHash.equals(PackageVerifier.getAppCertificationHash(PKG_NAME_BAC)))
                {
                    bitmapImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.temp_bi_bac_logo_3x);
                }
                else
                {
                    bitmapImage = null;
                }
            break;
            case PKG_NAME_WOORI:
                certificateHash = APP_HASH_WOORI;
                if (certificateHash.equals(PackageVerifier.getAppCertificationHash(PKG_NAME_WOORI)))
                {
                    bitmapImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.temp_kr_woori_bank);
                }
                else
                {
                    bitmapImage = null;
                }
            break;
            // The second and third package constants use the same stored hash string and the same
            // drawable, so both pass only with that one certificate hash.
            case PKG_NAME_WOORI_PAY:
                certificateHash = APP_HASH_WOORI_PAY;
                if (certificateHash.equals(PackageVerifier.getAppCertificationHash(PKG_NAME_WOORI_PAY)))
                {
                    bitmapImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.temp_kr_woori_bank);
                }
                else
                {
                    bitmapImage = null;
                }
            break;
            // Any other package gets null, including the names held in the static table.
            default:
                 bitmapImage = null;
            break;
        }

        return bitmapImage;
    }
}
