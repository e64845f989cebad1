// Stand-in for the Huawei HMS account SDK (HUAWEI ID sign-in service), which is not rebuilt here.
// Only the members the app calls are provided.
package com.huawei.hms.support.hwid.request;

/**
 * Builds {@link HuaweiIdAuthParams} from a base set of params plus the items asked for.
 */
public class HuaweiIdAuthParamsHelper {

    private boolean authorizationCode;
    private boolean idToken;
    private boolean accessToken;
    private boolean profile;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams base) {
        authorizationCode = base.isAuthorizationCodeRequested();
        idToken = base.isIdTokenRequested();
        accessToken = base.isAccessTokenRequested();
        profile = base.isProfileRequested();
    }

    public HuaweiIdAuthParamsHelper setAuthorizationCode() {
        authorizationCode = true;
        return this;
    }

    public HuaweiIdAuthParamsHelper setIdToken() {
        idToken = true;
        return this;
    }

    public HuaweiIdAuthParamsHelper setAccessToken() {
        accessToken = true;
        return this;
    }

    public HuaweiIdAuthParamsHelper setProfile() {
        profile = true;
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(authorizationCode, idToken, accessToken, profile);
    }
}
