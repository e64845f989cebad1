// Stand-in for the Huawei HMS account SDK (HUAWEI ID sign-in service), which is not rebuilt here.
// Only the members the app calls are provided.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

/**
 * Entry point of the sign-in: hands out the service and reads the sign-in result.
 */
public final class HuaweiIdAuthManager {

    /** Status code of the failed task when no account came back (the user cancelled). */
    public static final int SIGN_IN_CANCELLED = 2012;

    private HuaweiIdAuthManager() {
    }

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(params);
    }

    /**
     * Reads the account from the result intent of the sign-in screen (string extras under the
     * AuthHuaweiId.EXTRA_* keys). With no intent or none of those extras, the task fails with an
     * ApiException whose status code is {@link #SIGN_IN_CANCELLED}.
     */
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        if (data == null) {
            return Task.failure(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled: no result"));
        }
        String code = data.getStringExtra(AuthHuaweiId.EXTRA_AUTHORIZATION_CODE);
        String idToken = data.getStringExtra(AuthHuaweiId.EXTRA_ID_TOKEN);
        String name = data.getStringExtra(AuthHuaweiId.EXTRA_DISPLAY_NAME);
        if (code == null && idToken == null && name == null) {
            return Task.failure(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled: no account"));
        }
        return Task.success(new AuthHuaweiId(code, idToken, name));
    }
}
