package com.SoldaLor.GirlFriend;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class IabVerify {
	
	   /** The signature algorithm. */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /** The key type. */
    private static final String KEY_FACTORY_ALGORITHM = "RSA";

    /**
     * Verifies that the data was signed with the given signature.
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     * @return true if the signature is valid for the data
     */
     public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
         if (signedData == null || signature == null || signature.length() <= 0) {
             return false;
         }
         PublicKey key = generatePublicKey(base64PublicKey);
         if (verify(key, signedData, signature)) {
             return true;
         }
         return false;
     }
    
     /**
      * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
 * @param encodedPublicKey Base64-encoded public key
 * @return the public key, or null if it could not be generated
 */
     static PublicKey generatePublicKey(String encodedPublicKey) {
         try {
             byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
           
             if (decodedKey != null) {
                 KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
                 if (keyFactory != null) {
                     return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
                 }
             }
         } catch (Exception e) {
         }
       
         return null;
     }
    
     /**
     * Verifies that the signature from the server matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
 * @param publicKey public key associated with the developer account
 * @param signedData signed data from server
 * @param signature server signature
 * @return true if the data and signature match
 */
     static boolean verify(PublicKey publicKey, String signedData, String signature) {
         Signature sig;
         try {
             sig = Signature.getInstance(SIGNATURE_ALGORITHM);
             sig.initVerify(publicKey);
             sig.update(signedData.getBytes());
           
             byte[] tmp = Base64.decode(signature, Base64.DEFAULT);
           
             if (sig.verify(tmp)) {
                 return true;
             } else {
                 return false;
             }
        
       
         } catch (Exception e) {
             return false;
         }
     }

}
