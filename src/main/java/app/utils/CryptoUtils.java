package app.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Scrambles the program's own data files so they are not edited by hand. The key is fixed in the
 * program, so this keeps nothing secret. The result is Base64 text of a random IV followed by the
 * AES/CBC cipher text.
 */
public class CryptoUtils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final byte[] KEY = deriveKey("app.utils.CryptoUtils data file key");

	/**
	 * Scrambles a text.
	 *
	 * @return Base64 text that {@link #decrypt(String)} turns back into the input
	 */
	public static String encrypt(String plain) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));

		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array());
	}

	/**
	 * Turns text made by {@link #encrypt(String)} back into the original.
	 *
	 * @throws GeneralSecurityException when the text was not made by encrypt
	 * @throws IllegalArgumentException when the text is not Base64
	 */
	public static String decrypt(String cipherText) throws GeneralSecurityException {
		byte[] data = Base64.getDecoder().decode(cipherText.trim());
		if (data.length <= IV_LENGTH) {
			throw new GeneralSecurityException("Scrambled text is too short");
		}

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(data, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);

		return new String(plain, StandardCharsets.UTF_8);
	}

	private static byte[] deriveKey(String seed) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
			return Arrays.copyOf(hash, 16);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
