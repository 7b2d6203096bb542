package com.samsung.android.authfw.client.trustedfacet;

import com.samsung.android.authfw.client.CSLog;
import com.sec.android.fido.uaf.message.protocol.TrustedFacetsList;

import java.util.Date;

/**
 * Wraps a fetched TrustedFacetsList with the freshness data needed to decide whether a cached copy
 * may still be used. checkCachingPossible is called after fetching to record either a max-age or
 * an expiry date together with the fetch time. isValidTrustedFacetResponse later checks those
 * values against the clock.
 */
class TrustedFacetResponse {

    private static final String TAG = TrustedFacetResponse.class.getSimpleName();

    private TrustedFacetsList mTrustedFacetsList = null;
    private Date mFetchedDate;
    private Date mExpires;
    private Integer mMaxAge;

    private TrustedFacetResponse(TrustedFacetsList trustedFacetsList) {
        mTrustedFacetsList = trustedFacetsList;
        mFetchedDate = null;
        mExpires = null;
        mMaxAge = null;
    }

    public static TrustedFacetResponse newTrustedFacetResponse(TrustedFacetsList trustedFacetsList) {
        return new TrustedFacetResponse(trustedFacetsList);
    }

    /**
     * Max-age takes precedence: when it is given, the expiry date is ignored. Without a max-age, a
     * missing or already past expiry date means the list must not be cached.
     */
    public boolean checkCachingPossible(Integer maxAge, Date expirationDate) {
        Date currentDate = new Date(System.currentTimeMillis());
        if (maxAge != null) {
            mMaxAge = maxAge;
            mFetchedDate = currentDate;
        } else {
            if (expirationDate == null) {
                CSLog.v(TAG, "expirationDate is null.");
                return false;
            }

            if (currentDate.after(expirationDate)) {
                return false;
            }
            mExpires = expirationDate;
            mFetchedDate = currentDate;
        }
        return true;
    }

    public TrustedFacetsList getTrustedFacetsList() {
        return mTrustedFacetsList;
    }

    public boolean isValidTrustedFacetResponse() {
        long currentTimeMillis;
        long maxAge;

        if (mMaxAge != null) {
            // Validity ends at the fetch time plus max-age seconds. For a max-age of 3600 fetched
            // at time T, the list is valid until T + 3,600,000 ms. The long factor keeps large
            // ages from overflowing int.
            maxAge = mFetchedDate.getTime() + (mMaxAge.intValue() * 1000L);
            Date validityDate = new Date(maxAge);
            currentTimeMillis = System.currentTimeMillis();
            if (validityDate.before(new Date(currentTimeMillis))) {
                return false;
            }
        }

        if (mExpires != null) {
            currentTimeMillis = System.currentTimeMillis();
            if (mExpires.before(new Date(currentTimeMillis))) {
                return false;
            }
        }
        // If neither value was recorded, because checkCachingPossible was never called or returned
        // false, the response still counts as valid.
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TrustedFacetResponse{");
        sb.append(mTrustedFacetsList.toString());
        sb.append("mFetchedDate=").append(mFetchedDate);
        sb.append("mMaxAge=").append(mMaxAge);
        sb.append("mExpires=").append(mExpires);
        sb.append("}");
        return sb.toString();
    }
}
