// Stand-in for the Huawei HMS account SDK (HUAWEI ID sign-in service), which is not rebuilt here.
// Only the members the app calls are provided.
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;

/**
 * Hands out the intent that opens the sign-in screen.
 */
public class HuaweiIdAuthService {

    /** Action of the sign-in intent. */
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.signIn";
    /** Boolean extras of the sign-in intent: which items were asked for. */
    public static final String EXTRA_REQUEST_AUTHORIZATION_CODE = "com.huawei.hms.account.request.AUTHORIZATION_CODE";
    public static final String EXTRA_REQUEST_ID_TOKEN = "com.huawei.hms.account.request.ID_TOKEN";
    public static final String EXTRA_REQUEST_ACCESS_TOKEN = "com.huawei.hms.account.request.ACCESS_TOKEN";
    public static final String EXTRA_REQUEST_PROFILE = "com.huawei.hms.account.request.PROFILE";

    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthService(HuaweiIdAuthParams params) {
        this.params = params;
    }

    /** A new intent for startActivityForResult; its extras say what the params asked for. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_REQUEST_AUTHORIZATION_CODE, params.isAuthorizationCodeRequested());
        intent.putExtra(EXTRA_REQUEST_ID_TOKEN, params.isIdTokenRequested());
        intent.putExtra(EXTRA_REQUEST_ACCESS_TOKEN, params.isAccessTokenRequested());
        intent.putExtra(EXTRA_REQUEST_PROFILE, params.isProfileRequested());
        return intent;
    }
}
