package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a map web-service request for a client: the URL-safe Base64 HMAC-SHA1 of "path?query" with
 * the client's key (itself URL-safe Base64).
 */
public class RequestSigner {
    private final byte[] key;

    public RequestSigner(String key) {
        this.key = Base64.decode(key, Base64.URL_SAFE);
    }

    /** Only the signature, for the "signature" query value. */
    public String signRequest(String path, String query) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] signature = mac.doFinal((path + "?" + query).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
