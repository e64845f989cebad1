// Stand-in for the Huawei HMS account SDK (HUAWEI ID sign-in service), which is not rebuilt here.
// Only the members the app calls are provided.
package com.huawei.hms.support.hwid.result;

/**
 * A signed-in HUAWEI ID account. Any field may be null when it was not handed back.
 */
public class AuthHuaweiId {

    /** String extras of the result intent the sign-in screen hands back. */
    public static final String EXTRA_AUTHORIZATION_CODE = "com.huawei.hms.account.result.AUTHORIZATION_CODE";
    public static final String EXTRA_ID_TOKEN = "com.huawei.hms.account.result.ID_TOKEN";
    public static final String EXTRA_DISPLAY_NAME = "com.huawei.hms.account.result.DISPLAY_NAME";

    private final String authorizationCode;
    private final String idToken;
    private final String displayName;

    public AuthHuaweiId(String authorizationCode, String idToken, String displayName) {
        this.authorizationCode = authorizationCode;
        this.idToken = idToken;
        this.displayName = displayName;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getDisplayName() {
        return displayName;
    }
}
