package com.fennenia.wbdev;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Computes the checksum that ADM sends with a message under adm_message_md5: the MD5 digest of the
 * data's "key:value" pairs sorted by key and joined with commas, in UTF-8, Base64-encoded.
 */
public class ChecksumCalculator {
	
	public String calculate(Map<String, String> data) {
		
		StringBuilder pairs = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(data).entrySet()) {
			if (pairs.length() > 0) {
				pairs.append(',');
			}
			pairs.append(entry.getKey()).append(':').append(entry.getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(pairs.toString().getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
