// Stand-in for the Huawei HMS account SDK sample's ID-token parser (HUAWEI ID sign-in service),
// which is not rebuilt here. No key server is asked and the signature is not checked.
package com.huawei.hmssample;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentero.trueda.server.hms.common.ICallBack;

import java.util.Base64;

/**
 * Reads an ID token as a JWT (header.claims.signature, base64url, header and claims JSON objects).
 * A well-formed token whose "exp" claim (seconds) is in the future, or that has no "exp", passes:
 * the callback gets onSuccess(signature part). Anything else gets onFailed().
 */
public class IDTokenParser {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

    public IDTokenParser() {
    }

    public void verify(String idToken, ICallBack callBack) {
        String signature = check(idToken);
        if (signature != null) {
            callBack.onSuccess(signature);
        } else {
            callBack.onFailed();
        }
    }

    /** The signature part of a valid, unexpired token; null otherwise. Never throws. */
    private static String check(String idToken) {
        try {
            if (idToken == null) {
                return null;
            }
            String[] parts = idToken.split("\\.", -1);
            if (parts.length != 3 || parts[2].isEmpty()) {
                return null;
            }
            Base64.Decoder decoder = Base64.getUrlDecoder();
            JsonNode header = MAPPER.readTree(decoder.decode(parts[0]));
            JsonNode claims = MAPPER.readTree(decoder.decode(parts[1]));
            decoder.decode(parts[2]);
            if (header == null || !header.isObject() || claims == null || !claims.isObject()) {
                return null;
            }
            JsonNode exp = claims.get("exp");
            if (exp != null && !exp.isNull()) {
                if (!exp.isNumber()) {
                    return null;
                }
                if (exp.asDouble() * 1000 <= System.currentTimeMillis()) {
                    return null;
                }
            }
            return parts[2];
        } catch (Exception e) {
            return null;
        }
    }
}
