/*
 * Holds the integer reason codes for the OAuth account code, grouped into blocks by their upper 16
 * bits. Each block has one deprecated mask that holds just those upper bits, with a zero lower
 * half, and ReasonCodeUtils exposes those masks again as CATEGORY_ values. Every value is written
 * in hex with its top bit set, so as a Java int every constant here is negative; compare them by
 * equality, not by sign or ordering.
 */
package com.draratro.snei.np.android.account.oauth;

/**
 * Every field is a compile-time constant, so classes compiled against it embed the numbers;
 * changing a value here needs those callers rebuilt to see it.
 */
public class ReasonCode {

    /**
     * Upper-half marker for the update-check block; every VERSION_ code below begins with 0x800A
     * and differs only in its lower 16 bits.
     */
    @Deprecated
    public static final int VERSION_MASK      = 0x800A0000;

    /**
     * Lower halves 0x0080 and 0x0081 hold the two update results and 0x0001 through 0x0007 hold
     * the failures below, so the declared order does not follow the numbers.
     */
    public static final int VERSION_UPDATE_REQUIRED            = 0x800A0080;

    /**
     * The application version is no longer supported.
     */
    public static final int VERSION_TERMINATED = 0x800A0081;

    /**
     * A required parameter is invalid.
     */
    public static final int VERSION_INVALID_PARAMETER          = 0x800A0002;

    /**
     * Cannot connect to the URL.
     */
    public static final int VERSION_CANNOT_CONNECT_URL         = 0x800A0003;

    /**
     * Cannot read the XML.
     */
    public static final int VERSION_CANNOT_READ_XML            = 0x800A0004;

    /**
     * The received XML is invalid.
     */
    public static final int VERSION_INVALID_XML                = 0x800A0005;

    /**
     * HTTP response code is not OK.
     */
    public static final int VERSION_HTTP_RESPONSE_NOT_OK      = 0x800A0007;

    /**
     * Timeout
     */
    public static final int VERSION_TIMEOUT                    = 0x800A0006;

    /**
     * Update check is internally failed.
     */
    public static final int VERSION_INTERNAL                   = 0x800A0001;

    /**
     * Storage block marker with upper half 0x800C; its only code is 0x800C0001 below.
     */
    @Deprecated
    public static final int STORAGE_MASK                = 0x800C0000;

    /**
     * Failed to commit to preference
     */
    public static final int STORAGE_PREF_COMMIT_FAILED = 0x800C0001;

    /**
     * User-operation block marker with upper half 0x800F; its only code is the cancel value
     * 0x800F0001.
     */
    @Deprecated
    public static final int USER_MASK                   = 0x800F0000;

    /**
     * Cancelled by the user
     */
    public static final int USER_CANCELED               = 0x800F0001;

    /**
     * Account block marker with upper half 0x8010; its two codes below are 0x80100001 and
     * 0x80100002.
     */
    @Deprecated
    public static final int ACC_MASK                    = 0x80100000;

    /**
     * No account is registered
     */
    public static final int ACC_NOT_REGISTERED          = 0x80100001;

    /**
     * User is logging into a different account
     */
    public static final int ACC_DIFFERENT               = 0x80100002;

    /**
     * Security block marker with upper half 0x800E; the unknown case uses lower half 0x00FF, kept
     * apart from the numbered specific code 0x0001.
     */
    @Deprecated
    public static final int SEC_MASK                    = 0x800E0000;

    /**
     * Unknown security error.
     */
    public static final int SEC_UNKNOWN                 = 0x800E00FF;

    /**
     * The requested security algorithm is not available.
     */
    public static final int SEC_NO_SUCH_ALGORITHM       = 0x800E0001;

    /**
     * Browser block marker with upper half 0x800B; its only code is 0x800B0001.
     */
    @Deprecated
    public static final int BROWSER_MASK                = 0x800B0000;

    /**
     * No web browser is found.
     */
    public static final int BROWSER_NOT_FOUND           = 0x800B0001;

    /**
     * Versa network error category.
     */
    @Deprecated
    public static final int VERSA_NW_MASK              = 0x80010000;

    /**
     * Lower halves 0x0001 to 0x0005 cover connection and routing failures; the connection timeout
     * is 0x0002 while the no-response code is 0x0001, so this listing is not in numeric order.
     */
    public static final int VERSA_NW_CONNECTION_TIMEOUT = 0x80010002;
    public static final int VERSA_NW_CONNECTION_POOL_TIMEOUT  = 0x80010003;
    public static final int VERSA_NW_NO_HTTP_RESPONSE         = 0x80010001;
    /**
     * Uses the same 0x00FF catch-all lower half as SEC_UNKNOWN, here under the 0x8001 upper half.
     */
    public static final int VERSA_NW_UNKNOWN                  = 0x800100FF;
    public static final int VERSA_NW_CONNECT          = 0x80010004;
    public static final int VERSA_NW_NO_ROUTE_TO_HOST = 0x80010005;
    /**
     * Authentication sits alone at lower half 0x0010, between the connection codes and the SSL
     * group.
     */
    public static final int VERSA_NW_AUTHENTICATION = 0x80010010;

    /**
     * SSL-related codes occupy lower halves 0x0020 through 0x0024, with the general SSL code at
     * the start of that run.
     */
    public static final int VERSA_NW_SSL          = 0x80010020;
    public static final int VERSA_NW_SSL_HANDSHAKE        = 0x80010021;
    public static final int VERSA_NW_SSL_KEY              = 0x80010022;
    public static final int VERSA_NW_PEER_UNVERIFIED      = 0x80010023;
    public static final int VERSA_NW_SSL_PROTOCOL         = 0x80010024;

    /**
     * Versa protocol error category.
     */
    @Deprecated
    public static final int VERSA_PR_MASK                                 = 0x80020000;

    /**
     * The response is invalid.
     */
    public static final int VERSA_PR_INVALID_RESPONSE                     = 0x80020001;

    /**
     * Data in the response is invalid.
     */
    public static final int VERSA_PR_INVALID_DATA                         = 0x80020002;

    /**
     * Third protocol code, 0x80020003, under the 0x8002 upper half shared with the two codes
     * above.
     */
    public static final int VERSA_PR_INVALID_REDIRECT_RESPONSE                  = 0x80020003;

    /**
     * Versa server error category.
     */
    @Deprecated
    public static final int VERSA_SV_MASK                          = 0x80030000;

    /**
     * Most server codes use lower halves from 0x1000 to 0x10FF, such as 0x1041 here, while the
     * rest use smaller lower halves such as 0x0004 or 0x001C; the list is not sorted, so search
     * for a value before adding a new one.
     */
    public static final int VERSA_SV_CLIENT_NOT_FOUND           = 0x80031041;
    public static final int VERSA_SV_REDIRECT_URI_MISMATCH      = 0x8003104E;
    public static final int VERSA_SV_INVALID_CLIENT             = 0x8003104D;
    public static final int VERSA_SV_TOKEN_INVALID              = 0x8003104C;
    public static final int VERSA_SV_TOKEN_EXPIRED              = 0x8003104B;
    public static final int VERSA_SV_ACCESS_DENIED              = 0x8003104A;
    public static final int VERSA_SV_METHOD_NOT_ALLOWED         = 0x8003104F;
    public static final int VERSA_SV_ACCOUNT_BANNED              = 0x8003104F;
    public static final int VERSA_SV_NO_DETAILS_AVAILABLE       = 0x80031040;
    public static final int VERSA_SV_CLIENT_ALREADY_EXISTS      = 0x80031043;
    public static final int VERSA_SV_INVALID_REFRESH_TOKEN      = 0x8003103F;
    public static final int VERSA_SV_TOKEN_NOT_FOUND            = 0x8003103B;
    public static final int VERSA_SV_UNAUTHORIZED_CLIENT        = 0x80031037;
    public static final int VERSA_SV_UNSUPPORTED_GRANT_TYPE     = 0x80031038;
    public static final int VERSA_SV_INVALID_SCOPE              = 0x80031039;
    public static final int VERSA_SV_PARAM_NOT_SUPPORTED        = 0x80031034;
    public static final int VERSA_SV_RES_ID_COULD_NOT_BE_FOUND  = 0x80031033;
    public static final int VERSA_SV_RESOURCE_NOT_IMPLEMENTED   = 0x80031078;
    public static final int VERSA_SV_BACKEND_ERROR              = 0x80031071;
    public static final int VERSA_SV_PARAM_EXPIRED              = 0x80031072;
    public static final int VERSA_SV_MALFORMED_BODY                       = 0x80031024;
    public static final int VERSA_SV_QUERY_NOT_ALLOWED_FOR_POST           = 0x80031022;
    public static final int VERSA_SV_MISSING_MANDATORY_ACCOUNT_ATTRIBS    = 0x80031027;
    public static final int VERSA_SV_SCOPE_NOT_FOUND                      = 0x80031046;
    public static final int VERSA_SV_USER_IS_NOT_AUTHENTICATED            = 0x80031045;
    public static final int VERSA_SV_TOSUA_REACCEPTANCE_PRESENTED_FOR_SUB = 0x80031042;
    public static final int VERSA_SV_TOSUA_REACCEPTANCE_PRESENTED_FOR_SUB2 = 0x8003107E;
    public static final int VERSA_SV_ACCOUNT_NOT_FOUND                    = 0x80031004;
    public static final int VERSA_SV_DEVICE_NOT_FOUND                     = 0x80031005;
    public static final int VERSA_SV_INVALID_SERVICE_ENTITY               = 0x80031007;
    public static final int VERSA_SV_INVALID_CREDENTIALS                  = 0x80031006;
    /**
     * Lower half 0x0FFF sits just below the 0x1000 range used by its neighbours.
     */
    public static final int VERSA_SV_PARAM_X_DUPLICATED                   = 0x80030FFF;

    public static final int VERSA_SV_INSUFFICIENT_SCOPE                   = 0x80031012;
    public static final int VERSA_SV_MANDATORY_PARAM_MISSING              = 0x80031002;
    public static final int VERSA_SV_INVALID_TOKEN                        = 0x80031001;
    public static final int VERSA_SV_MAX_ACCOUNT_EXCEEDED                 = 0x80031009;
    public static final int VERSA_SV_MAX_DEVICE_EXCEEDED                  = 0x80031008;
    public static final int VERSA_SV_INVALID_REQUEST                      = 0x80031036;
    public static final int VERSA_SV_NO_DATA_FOUND                        = 0x80030004;
    /**
     * Its value equals VERSA_SV_MASK, 0x80030000, so an equality test against this code also
     * matches the bare block mask.
     */
    public static final int VERSA_SV_SERVICE_END                          = 0x80030000;
    public static final int VERSA_SV_UNKNOWN_RESOURCE                     = 0x80030005;
    public static final int VERSA_SV_UNKNOWN                              = 0x80030002;
    public static final int VERSA_SV_UNDER_AGE_ACCOUNT                    = 0x80030053;
    /**
     * A second client-not-found code at lower half 0x1044, distinct from VERSA_SV_CLIENT_NOT_FOUND
     * at 0x1041.
     */
    public static final int VERSA_SV_CLIENT_NOT_FOUND_2                   = 0x80031044;
    public static final int VERSA_SV_SUSPENDED_ACCOUNT                    = 0x8003001C;
    public static final int VERSA_SV_SUSPENDED_DEVICE                     = 0x8003001D;
    public static final int VERSA_SV_BAD_REQUEST                          = 0x80030001;
    public static final int VERSA_SV_INACTIVE_ACCOUNT                     = 0x8003001B;
    public static final int VERSA_SV_INVALID_LOGIN                        = 0x80030014;
    public static final int VERSA_SV_WRONG_TOSUA_PRESENTED                = 0x80030040;
    public static final int VERSA_SV_INVALID_COUNTRY                      = 0x80030047;
    public static final int VERSA_SV_EMAIL_VERIFICATION_PRESENTED         = 0x80030033;
    public static final int VERSA_SV_FAILED_AGE_REQUIREMENT               = 0x80030032;
    public static final int VERSA_SV_REACCEPTANCE_PRESENTED               = 0x80030067;
    public static final int VERSA_SV_PASSWORD_EXPIRED                     = 0x80030064;
    public static final int VERSA_SV_INVALID_DEVICE_ID                    = 0x80030054;
    public static final int VERSA_SV_MALFORMED                        = 0x80031003;

    /**
     * No constant in this class uses the upper halves 0x8004, 0x8005 or 0x8006, so these three
     * masks have no codes under them.
     */
    @Deprecated
    public static final int AGW_NW_MASK                  = 0x80040000;

    @Deprecated
    public static final int AGW_PR_MASK                  = 0x80050000;

    @Deprecated
    public static final int AGW_SV_MASK                  = 0x80060000;

    /**
     * General block marker with upper half 0x80F0; its one code below is 0x80F00004.
     */
    @Deprecated
    public static final int GENERAL_MASK                 = 0x80F00000;

    public static final int GENERAL_ACTIVITY_NOT_SPECIFIED             = 0x80F00004;
}
