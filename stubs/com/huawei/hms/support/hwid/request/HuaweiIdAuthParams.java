// Stand-in for the Huawei HMS account SDK (HUAWEI ID sign-in service), which is not rebuilt here.
// Only the members the app calls are provided.
package com.huawei.hms.support.hwid.request;

/**
 * Which sign-in items are requested. Immutable; build new ones with {@link HuaweiIdAuthParamsHelper}.
 */
public final class HuaweiIdAuthParams {

    /** The default request: no extra items. */
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM =
            new HuaweiIdAuthParams(false, false, false, false);

    private final boolean authorizationCode;
    private final boolean idToken;
    private final boolean accessToken;
    private final boolean profile;

    HuaweiIdAuthParams(boolean authorizationCode, boolean idToken, boolean accessToken, boolean profile) {
        this.authorizationCode = authorizationCode;
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.profile = profile;
    }

    public boolean isAuthorizationCodeRequested() {
        return authorizationCode;
    }

    public boolean isIdTokenRequested() {
        return idToken;
    }

    public boolean isAccessTokenRequested() {
        return accessToken;
    }

    public boolean isProfileRequested() {
        return profile;
    }
}
