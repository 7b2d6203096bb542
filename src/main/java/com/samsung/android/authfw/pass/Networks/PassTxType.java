/*
 * Maps integer transaction types to server request paths. Every path is a string constant built
 * from a shared version segment. The static block loads each type and its path into one
 * SparseArray. getURL looks a type up and throws IllegalArgumentException for null or for any type
 * with no entry. The types fall into groups: FIDO at 0 and 1, the app list at 10, CI status at 11,
 * service calls at 100 to 103, ticket calls at 200 to 203, and login calls at 400 and 401.
 */
package com.samsung.android.authfw.pass.Networks;

import android.util.SparseArray;

import com.google.common.base.Preconditions;

public class PassTxType {

    /**
     * Spliced into every path below, so changing it changes each URL that getURL returns.
     */
    private static final String VERSION = "v2";
    private static final int SERVER_API_VERSION = 2;

    //================================================================================
    // FIDO Transaction
    //================================================================================
    public static final int FIDO_REQUEST = 0;
    public static final int FIDO_RESPONSE = 1;


    /**
     * This base has no trailing slash, so its suffixes start with one. FIDO_REQUEST_PATH becomes
     * "/p/v2/auth/uaf/request".
     */
    private static final String FIDO_BASE_URI = "/p/"+VERSION+"/auth";
    private static final String FIDO_REQUEST_PATH = FIDO_BASE_URI + "/uaf/request";
    private static final String FIDO_RESPONSE_PATH = FIDO_BASE_URI + "/uaf/response";

    //================================================================================
    // Service transaction
    //================================================================================
    public static final int SERVICE_TRANSACTION = 100;
    public static final int SERVICE_BIND = 101;
    public static final int SERVICE_AUTH = 102;
    public static final int SERVICE_UNBIND = 103;


    /**
     * This base ends in a slash, so its suffixes start without one. SERVICE_BIND_URI becomes
     * "/p/v2/auth/svc/bind".
     */
    private static final String SERVICE_BASE_URI = "/p/"+VERSION+"/auth/";
    private static final String SERVICE_BIND_URI = SERVICE_BASE_URI + "svc/bind";
    private static final String SERVICE_BAUTH_URI = SERVICE_BASE_URI + "svc/auth";
    private static final String SERVICE_UNBIND_URI = SERVICE_BASE_URI + "svc/unbind";
    private static final String SERVICE_TRANSACTION_URI = SERVICE_BASE_URI + "transaction";

    //================================================================================
    // Ticket transaction
    //================================================================================
    public static final int TICKET_TRANSACTION = 200;
    public static final int TICKET_BIND = 201;
    public static final int TICKET_AUTH = 202;
    public static final int TICKET_UNBIND = 203;


    /**
     * Uses the "/t/" prefix rather than "/p/". TICKET_AUTH_URI becomes "/t/v2/ticket/auth".
     */
    private static final String TICKET_BASE_URI = "/t/"+VERSION+"/ticket/";
    private static final String TICKET_BIND_URI = TICKET_BASE_URI + "bind";
    private static final String TICKET_AUTH_URI = TICKET_BASE_URI + "auth";
    private static final String TICKET_UNBIND_URI = TICKET_BASE_URI + "unbind";
    private static final String TICKET_TRANSACTION_URI = TICKET_BASE_URI + "transaction";

    //================================================================================
    // Simple Login transaction
    //================================================================================
    public static final int SIMPLE_LOGIN_TRANSACTION = 400;
    public static final int SIMPLE_LOGIN_AUTH = 401;

    /**
     * Also ends in a slash; SIMPLE_LOG_IN_AUTH_URI becomes "/p/v2/auth/login/auth".
     */
    private static final String SIMPLE_LOG_IN_BASE_URI = "/p/"+VERSION+"/auth/login/";
    private static final String SIMPLE_LOG_IN_TRANSACTION_URI = SIMPLE_LOG_IN_BASE_URI +"transaction";
    private static final String SIMPLE_LOG_IN_AUTH_URI = SIMPLE_LOG_IN_BASE_URI +"auth";


    //================================================================================
    // White list
    //================================================================================
    public static final int PASS_GET_WHITE_LIST = 10;
    /**
     * Built from the version alone with no shared base, giving "/p/v2/whitelist/apps".
     */
    private static final String WHITE_LIST_URI = "/p/"+VERSION+"/whitelist/apps";


    //================================================================================
    // CI existence
    //================================================================================
    public static final int PASS_GET_EXISTENCE_CI = 11;
    private static final String GET_EXIST_CI_URI = "/p/"+VERSION+"/ci/status";

    /**
     * Declared before the static block so the array exists when the block fills it. The shown code
     * writes to it only there.
     */
    private static SparseArray<String> sTransactionURL = new SparseArray<>();
    static {
        // getURL rejects any type constant that is not put here, even if it is declared above.
        sTransactionURL.put(FIDO_REQUEST, FIDO_REQUEST_PATH); //0
        sTransactionURL.put(FIDO_RESPONSE, FIDO_RESPONSE_PATH); //1
        sTransactionURL.put(PASS_GET_WHITE_LIST, WHITE_LIST_URI); //10
        sTransactionURL.put(PASS_GET_EXISTENCE_CI, GET_EXIST_CI_URI); //11

        sTransactionURL.put(SERVICE_TRANSACTION, SERVICE_TRANSACTION_URI); //100
        sTransactionURL.put(SERVICE_BIND, SERVICE_BIND_URI); //101
        sTransactionURL.put(SERVICE_AUTH, SERVICE_BAUTH_URI); //102
        sTransactionURL.put(SERVICE_UNBIND, SERVICE_UNBIND_URI); //103

        sTransactionURL.put(TICKET_TRANSACTION, TICKET_TRANSACTION_URI); //200
        sTransactionURL.put(TICKET_BIND, TICKET_BIND_URI); //201
        sTransactionURL.put(TICKET_AUTH, TICKET_AUTH_URI); //202
        sTransactionURL.put(TICKET_UNBIND, TICKET_UNBIND_URI); //203

        sTransactionURL.put(SIMPLE_LOGIN_TRANSACTION, SIMPLE_LOG_IN_TRANSACTION_URI); //400
        sTransactionURL.put(SIMPLE_LOGIN_AUTH, SIMPLE_LOG_IN_AUTH_URI); //401


    }

    public static String getURL(Integer TxType) {
        // Checked first because SparseArray.get takes an int. Unboxing null there would throw
        // NullPointerException instead of IllegalArgumentException.
        Preconditions.checkArgument(TxType != null);
        String url = sTransactionURL.get(TxType, null);
        // A miss returns the null default and fails here. For example, getURL(401) yields
        // "/p/v2/auth/login/auth", while getURL(402) throws.
        Preconditions.checkArgument(url != null);

        return url;
    }

    private static final String BIO_CERT_POST_SIGNATURE_BASE_URI = "/p/"+VERSION+"/auth/biocert/auth";



}
