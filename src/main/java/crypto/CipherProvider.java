/*
 * Gives matching encrypt and decrypt ciphers for one salt string, so a stream written through
 * getEncryptionCipher reads back through getDecryptionCipher with the same salt.
 */
package crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES keyed by the salt's SHA-256; the streams store no IV, so it is fixed: the salt's MD5
public final class CipherProvider {
	public static Cipher getEncryptionCipher(String salt) throws GeneralSecurityException {
		return getCipher(Cipher.ENCRYPT_MODE, salt);
	}

	public static Cipher getDecryptionCipher(String salt) throws GeneralSecurityException {
		return getCipher(Cipher.DECRYPT_MODE, salt);
	}

	private static Cipher getCipher(int mode, String salt) throws GeneralSecurityException {
		// The salt is hashed, so a salt of any length gives the same key and IV sizes.
		final byte[] bytes = salt.getBytes(StandardCharsets.UTF_8);
		final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// SHA-256 gives 32 bytes, an AES-256 key, and MD5 gives 16, the block size CBC needs for
		// its IV. PKCS5 padding rounds the output up to whole 16-byte blocks, so 55 bytes encrypt
		// to 64.
		cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(bytes), "AES"), new IvParameterSpec(MessageDigest.getInstance("MD5").digest(bytes)));
		return cipher;
	}
}
