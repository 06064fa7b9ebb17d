/*
 * Computes an HmacSHA1 digest of a message with a string key and returns it as lowercase hex.
 */
package com.fenvilix.common.InhanceHttpV2.http.connectors;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Hmac {
	private final String algorithm;
	
	public Hmac() {
		algorithm = "HmacSHA1";
	}

	/**
	 * Key and message are encoded with the platform default charset; a null or empty key skips
	 * signing and returns the initial result, otherwise the HMAC-SHA1 digest gives 40 hex
	 * characters.
	 */
	public String getHmacMD5(String key, String valueToDigest) throws NoSuchAlgorithmException, InvalidKeyException
	{
		String result="";
		
		if (key!=null && key.length()>0)
		{
			byte[] keyBytes = key.getBytes();
			SecretKeySpec signingKey = new SecretKeySpec(keyBytes, 0, keyBytes.length, algorithm);
	
			Mac mac = Mac.getInstance(algorithm);
			mac.init(signingKey);
			byte[] rawHmac = mac.doFinal(valueToDigest.getBytes());
	
			result = byteArrayToHex(rawHmac);

		}
		
		return result;
	}
	
	protected String byteArrayToHex(byte[] rawHmac) {

		StringBuffer buffer = new StringBuffer(2*rawHmac.length);
		byte h,l;
		String DIGITS = "0123456789abcdef";
		for (int i=0; i<rawHmac.length; ++i )
		{      
		    // Masking with 0xFF first keeps the quotient positive for bytes above 0x7F; for 0xAB,
		    // h is 171/16 = 10 and l is 11, giving ab.
		    h=(byte) (((rawHmac[i])&0xFF) / 16);    //the left half of the byte
		    l=(byte) ((rawHmac[i])&0x0F);          //the right half of the byte
		    buffer.append(DIGITS.charAt(h));
		    buffer.append(DIGITS.charAt(l));
		}

		return buffer.toString();
	}
}
