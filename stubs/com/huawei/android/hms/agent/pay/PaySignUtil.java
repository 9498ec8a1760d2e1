// Stand-in for HMSAgent's PaySignUtil, doing the real work: the text that is signed, and SHA256WithRSA signing and checking.
package com.huawei.android.hms.agent.pay;

import android.util.Log;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public final class PaySignUtil {

    private static final String TAG = "PaySignUtil";
    private static final String ALGORITHM = "SHA256WithRSA";

    /** The set fields of a request or result but sign, sorted by name, as name=value joined by '&'. */
    public static String getStringForSign(Object request) {
        Map<String, Object> values = new TreeMap<>();
        try {
            for (Field field : request.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(request);
                if (!field.getName().equals("sign") && value != null) {
                    values.put(field.getName(), value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
    }

    /** Signs the text under a PKCS#8 private key given in Base64; null where the key can't be read. */
    public static String rsaSign(String content, String privateKey) {
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign(KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "rsaSign: the private key can't be read: " + e);
            return null;
        }
    }

    /** Whether the result's sign verifies over its fields under an X.509 public key given in Base64. */
    public static boolean checkSign(Object result, String publicKey) {
        try {
            String sign = (String) result.getClass().getField("sign").get(result);
            if (sign == null) {
                return false;
            }
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            signature.update(getStringForSign(result).getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (GeneralSecurityException | ReflectiveOperationException | IllegalArgumentException e) {
            Log.e(TAG, "checkSign: " + e);
            return false;
        }
    }
}
