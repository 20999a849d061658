package com.garvetro.D14.inappbilling.googleplay;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature of purchase data against the app's public key. The key is the
 * base64 encoded X.509 RSA public key that DuelsLoader.onCreate passes to setPublicKey; a key that
 * cannot be read verifies nothing.
 */
public class Security {
	private static final String TAG = "Security";
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	private static String sBase64PublicKey;

	public static void setPublicKey(String key) {
		sBase64PublicKey = key;
	}

	/**
	 * Returns true only when signature is a valid SHA1withRSA signature of signedData made with
	 * the private half of the key set by setPublicKey. Any missing part or unreadable key gives
	 * false.
	 */
	public static boolean verifyPurchase(String signedData, String signature) {
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(sBase64PublicKey)) {
			Log.w(TAG, "Purchase verification failed: missing data");
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(
					new X509EncodedKeySpec(Base64.decode(sBase64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return true;
			}
			Log.w(TAG, "Signature verification failed");
		} catch (Exception e) {
			// A bad key or signature encoding (the placeholder key among them) ends here.
			Log.w(TAG, "Purchase verification failed: " + e);
		}
		return false;
	}
}
