package com.pv.twonkyvideo.common;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts strings with AES using a key derived from a passphrase.
 */
public final class AesCipher {
    /**
     * Encrypts data using the specified key
     * @param key
     *        Key used to encrypt the data
     * @param input
     *        String holding the data to encrypt
     * @return
     *        String representing a hex dump of the encrypted bytes
     */
    public static String encrypt(String key, String input) {
        byte[] output = null;
        SecretKeySpec skenc;

        try {
            final byte[] derivedKey = deriveKey(key.getBytes());
            skenc = new SecretKeySpec(derivedKey, "AES");
        } catch(NoSuchAlgorithmException e) {
            return null;
        }
        
        try {
            byte[] in = input.getBytes();
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.ENCRYPT_MODE, skenc);
            output = c.doFinal(in);
        } catch(InvalidKeyException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            return null;
        } catch (IllegalBlockSizeException e) {
            return null;
        } catch (BadPaddingException e) {
            return null;
        }
        
        final String strOutput = toHex(output);

        return strOutput;        
    }

    /**
     * Decrypts data that was encrypted with the specified key
     * @param key
     *        Key used to encrypt the data
     * @param input
     *        The encrypted data represented as a hex dump
     * @return
     *        String representing the decrypted text
     */
    public static String decrypt(String key, String input) {
        Cipher c;
        SecretKeySpec skenc;
        byte[] encryptedBytes;
        byte[] decryptedBytes;
        
        try {
            final byte[] keyBytes = deriveKey(key.getBytes());
            skenc = new SecretKeySpec(keyBytes, "AES");
        } catch(NoSuchAlgorithmException e) {
            return null;
        }        
        
        encryptedBytes = new byte[(input.length() / 2)];

        for (int i=0; i <  (input.length()/2); i++) {
            encryptedBytes[i] = Integer.valueOf(input.substring(2*i, 2*i+2), 16).byteValue();
        }

        try {
            c = Cipher.getInstance("AES");
            c.init(Cipher.DECRYPT_MODE, skenc);
            decryptedBytes = c.doFinal(encryptedBytes);
        } catch (InvalidKeyException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (NoSuchPaddingException e) {
            return null;
        } catch (IllegalBlockSizeException e) {
            return null;
        } catch (BadPaddingException e) {
            return null;
        }         
        
        String result = new String(decryptedBytes);
        return result;
    }    
    
    private static byte[] deriveKey(byte[] data) throws NoSuchAlgorithmException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
       
        random.setSeed(data);
        
        kgen.init(128, random);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    private static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        
        StringBuffer result = new StringBuffer(2*buf.length);
        
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        
        return result.toString();
    }

    private final static String HEX = "0123456789ABCDEF";

    private static void appendHex(StringBuffer sb, byte b) {
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }    
}
