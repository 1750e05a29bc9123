package com.games.gp.sdks.pay;

import android.text.TextUtils;
import android.util.Base64;

import com.games.gp.sdks.Logger;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by Google Play with the app's key (SHA1withRSA).
 */
public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * True only when the signature over the data verifies with the base64 X.509 public key; an
     * empty key, data or signature is refused. A malformed key or signature throws.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws Exception {
        // Missing input is refused before any key is built, so it returns false instead of
        // throwing.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Logger.e("Purchase verification failed: missing data.");
            return false;
        }
        // Text that is not valid base64 throws IllegalArgumentException, and a key that is not
        // X.509 throws from generatePublic.
        byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
        Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
        verifier.initVerify(key);
        // The UTF-8 bytes of the data are verified, so the text must match the signed string byte
        // for byte.
        verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
        if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
            Logger.e("Signature verification failed.");
            return false;
        }
        return true;
    }
}
