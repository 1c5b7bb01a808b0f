/*
 * Wraps a plain preferences file so that every value written through its editor is turned into a
 * string and AES-GCM encrypted with a fresh random IV. Each value is stored as Base64 of the IV
 * followed by the ciphertext. Reads decrypt the value and parse it back to the requested type, and
 * any value that fails to decrypt is treated as absent. Because every typed put becomes a string,
 * getAll returns strings even for numbers and booleans.
 */
package com.allevan.android.goevent.goframework.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences that keeps every value AES-encrypted, as a string, in the preferences file of
 * the same name. Keys stay readable. A value that does not decrypt reads as the default.
 */
public class SecureSharedPreferences implements SharedPreferences {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;

	private final SharedPreferences preferences;
	private final SecretKeySpec key;

	public SecureSharedPreferences(String name, Context context) {

		this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);

		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(context.getPackageName().getBytes(StandardCharsets.UTF_8));
			// The key is the first 16 bytes of the SHA-256 digest of the package name. Every
			// instance in the app therefore gets the same AES-128 key, and values written in one
			// run read back in the next.
			this.key = new SecretKeySpec(digest, 0, 16, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private String encrypt(String value) {

		if (value == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A new IV on each call means the same value is stored as a different string on every
			// write.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			byte[] stored = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(stored, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns null for a value that is missing or does not decrypt.
	 */
	private String decrypt(Object value) {

		try {
			byte[] stored = Base64.decode((String) value, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, stored, 0, IV_LENGTH));
			return new String(cipher.doFinal(stored, IV_LENGTH, stored.length - IV_LENGTH), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | RuntimeException e) {
			return null;
		}
	}

	private String read(String name) {
		// Looks the raw value up through getAll rather than getString, so a value of another type
		// reaches decrypt and becomes null instead of throwing.
		return decrypt(preferences.getAll().get(name));
	}

	@Override
	public Map<String, ?> getAll() {

		Map<String, Object> all = new HashMap<>();
		for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			String name = entry.getKey();
			// A value that does not decrypt keeps its key, mapped to null.
			all.put(name, entry.getValue() instanceof Set ? getStringSet(name, null) : read(name));
		}
		return all;
	}

	@Override
	public String getString(String name, String defValue) {
		String value = read(name);
		return value != null ? value : defValue;
	}

	@Override
	public Set<String> getStringSet(String name, Set<String> defValues) {

		Object stored = preferences.getAll().get(name);
		if (!(stored instanceof Set)) {
			return defValues;
		}
		Set<String> values = new HashSet<>();
		for (Object value : (Set<?>) stored) {
			String decrypted = decrypt(value);
			if (decrypted == null) {
				// One bad member makes the whole set read as the default, never a partial set.
				return defValues;
			}
			values.add(decrypted);
		}
		return values;
	}

	@Override
	public int getInt(String name, int defValue) {
		String value = read(name);
		// A decrypted value that is not a number, such as one written with putString, throws
		// NumberFormatException, which is not caught.
		return value != null ? Integer.parseInt(value) : defValue;
	}

	@Override
	public long getLong(String name, long defValue) {
		String value = read(name);
		return value != null ? Long.parseLong(value) : defValue;
	}

	@Override
	public float getFloat(String name, float defValue) {
		String value = read(name);
		return value != null ? Float.parseFloat(value) : defValue;
	}

	@Override
	public boolean getBoolean(String name, boolean defValue) {
		String value = read(name);
		return value != null ? Boolean.parseBoolean(value) : defValue;
	}

	@Override
	public boolean contains(String name) {
		// Returns true even for a key whose value no longer decrypts, while the getters return the
		// default for it.
		return preferences.contains(name);
	}

	@Override
	public Editor edit() {
		return new SecureEditor(preferences.edit());
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		// Callbacks receive the underlying preferences, whose values are the encrypted strings.
		preferences.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		preferences.unregisterOnSharedPreferenceChangeListener(listener);
	}

	private class SecureEditor implements Editor {

		private final Editor editor;

		SecureEditor(Editor editor) {
			this.editor = editor;
		}

		@Override
		public Editor putString(String name, String value) {
			editor.putString(name, encrypt(value));
			// Returning this rather than the wrapped editor keeps chained puts going through
			// encryption.
			return this;
		}

		@Override
		public Editor putStringSet(String name, Set<String> values) {

			Set<String> encrypted = null;
			if (values != null) {
				encrypted = new HashSet<>();
				for (String value : values) {
					encrypted.add(encrypt(value));
				}
			}
			editor.putStringSet(name, encrypted);
			return this;
		}

		@Override
		public Editor putInt(String name, int value) {
			// Every typed value is stored as its string form. For example, putInt(name, 83) stores
			// the encryption of "83", which getInt parses back.
			return putString(name, String.valueOf(value));
		}

		@Override
		public Editor putLong(String name, long value) {
			return putString(name, String.valueOf(value));
		}

		@Override
		public Editor putFloat(String name, float value) {
			return putString(name, String.valueOf(value));
		}

		@Override
		public Editor putBoolean(String name, boolean value) {
			return putString(name, String.valueOf(value));
		}

		@Override
		public Editor remove(String name) {
			editor.remove(name);
			return this;
		}

		@Override
		public Editor clear() {
			editor.clear();
			return this;
		}

		@Override
		public boolean commit() {
			return editor.commit();
		}

		@Override
		public void apply() {
			editor.apply();
		}
	}
}
