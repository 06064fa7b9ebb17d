/*
 * Provides static helpers for HmacSHA1 keys and signatures, Base64 text for key bytes, random hex
 * API keys, and lowercase hex formatting. getHmacMD5 signs data with a string key and passes the
 * raw MAC bytes to byteArrayToHex. Except for the constructor, which stores a Context, every
 * method is static and uses no shared state.
 */
package com.fenvilix.common.Http;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils{
	private Context context = null;

	public SecurityUtils(Context context){
		this.context = context;
	}

    /*************************************************************************
	 * 					Signature and Authorization Key Methods 
	 * 
	 *************************************************************************/
	
	/**
	 * Generates a unique HmacSHA1 key 
	 * @return
	 * @throws NoSuchAlgorithmException
	 */
    public static SecretKey generatePrivateKey() throws NoSuchAlgorithmException {
    	KeyGenerator key = KeyGenerator.getInstance("HmacSHA1");
    	
    	return key.generateKey();
    }
    
    public static String base64Encode(SecretKey key){
    	return new String(Base64.encodeBase64(key.getEncoded()));
    }
    
    public static String base64Encode(byte[] key){
    	return new String(Base64.encodeBase64(key));
    }
    
    public static String base64Decode(byte[] decode) throws UnsupportedEncodingException {
    	byte[] _decode = Base64.decodeBase64(decode);
    	return new String(_decode, "UTF-8"); 
    }
    
    /**
     * A 130-bit value lies in [0, 2^130), so toString(16) yields at most 33 hex digits and fewer
     * when leading bits are zero.
     */
    public static String generateApiKey(){
    	SecureRandom random = new SecureRandom();
    	
    	//generates a random 130-bit number
    	BigInteger key = new BigInteger(130, random);
    	
    	//convert to hex format with base 16
    	return key.toString(16);
    }
	
	public static String getHmacMD5(String key, String data) 
		throws NoSuchAlgorithmException, InvalidKeyException {
		String HMAC_MD5_ALGORITHM = "HmacSHA1";		
		byte[] hmacMd5 = null;
		
		// A null or empty key returns "" and skips the MAC entirely.
		if (key != null && key.length() > 0){
			// getBytes uses the platform default charset, so non-ASCII keys may sign differently
			// across devices.
			byte[] keyBytes = key.getBytes();
			SecretKeySpec secret = new SecretKeySpec(keyBytes, 0, keyBytes.length, HMAC_MD5_ALGORITHM);
				
			Mac mac = Mac.getInstance(HMAC_MD5_ALGORITHM);
			mac.init(secret);
	    	    			
			// HmacSHA1 yields 20 bytes, giving a 40-character hex string.
			hmacMd5 = mac.doFinal(data.getBytes());  
			return byteArrayToHex(hmacMd5); 
		} else{
			return "";
		}
	}
    
    protected static String byteArrayToHex(byte[] a) {
            StringBuffer sb = new StringBuffer(a.length * 2);
            for (int i = 0; i < a.length; i++) {
            	//split the unsigned byte into its high and low nibble
            	int b1 = (a[i] & 0xff) / 0x10;
            	int b2 = (a[i] & 0xff) % 0x10;

                sb.append("0123456789abcdef".charAt(b1));
                sb.append("0123456789abcdef".charAt(b2));                
            }
            return sb.toString();
    }

}
