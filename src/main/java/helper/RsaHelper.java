package helper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA encryption (PKCS#1 v1.5 padding) of card fields with the gateway's public key. */
public class RsaHelper {

    public byte[] RSAEncrypt(String plain, PublicKey publicKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
    }

    /** Loads a Base64 X.509 public key, with or without its PEM armour. */
    public static PublicKey loadPublicKey(String key) throws GeneralSecurityException, IOException {
        String body = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] der;
        try {
            der = android.util.Base64.decode(body, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("Public key is not Base64", e);
        }
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }
}
