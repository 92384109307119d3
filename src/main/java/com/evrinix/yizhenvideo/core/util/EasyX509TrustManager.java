/*
 * Wraps the platform's default X509 trust manager for a key store and, before each server check,
 * reorders the presented chain in place so that every certificate is followed by its issuer.
 * Client checks and the accepted-issuer list go straight to the wrapped manager, and the final
 * server decision also comes from it.
 */
package com.evrinix.yizhenvideo.core.util;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that puts the server certificate chain in issuer order
 * before handing it to the default trust manager.
 */
public class EasyX509TrustManager  implements X509TrustManager {
    private X509TrustManager standardTrustManager = null;
    
    /**
     * Constructor for EasyX509TrustManager.
     */
    public EasyX509TrustManager(KeyStore keystore) 
      throws NoSuchAlgorithmException, KeyStoreException {
        super();
        TrustManagerFactory factory = TrustManagerFactory.
            getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null key store here makes the factory use the platform's default trust
        // material.
        factory.init(keystore);
        TrustManager[] trustManagers = factory.getTrustManagers();
        if (trustManagers.length == 0){
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        // Only the first manager is kept; an empty result is reported as NoSuchAlgorithmException.
        this.standardTrustManager = (X509TrustManager)trustManagers[0];
    }
    
    /**
     * (non-Javadoc)
     * @see javax.net.ssl.X509TrustManager#checkClientTrusted(
     * 		X509Certificate[],String authType)
     */
    @Override
    public void checkClientTrusted(X509Certificate[] cert, String authType)
      throws CertificateException {
        standardTrustManager.checkClientTrusted(cert, authType);
    }
    
    /**
     * (non-Javadoc)
     * @see javax.net.ssl.X509TrustManager#checkServerTrusted(
     * 		X509Certificate[],String authType) 
     */
    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType)
            throws CertificateException {
    	// A chain of one certificate has nothing to reorder and goes straight to the wrapped
    	// check.
    	if ( certificates.length > 1 ) {
    		// Reorder the chain so that each certificate is followed by its issuer
    		int i;
    		// Example: [leaf, root, intermediate], leaf issued by intermediate: at i=0 the match
    		// is at j=2 and is swapped into slot 1, giving [leaf, intermediate, root]; at i=1 root
    		// already sits at j=2; at i=2 no candidates remain and the loop stops.
    		for (i = 0; i < certificates.length; i++) {
    			boolean found = false;
    
    			for (int j = i + 1; j < certificates.length; j++ ) {
    				if ( certificates[i].getIssuerDN().equals(
    						certificates[j].getSubjectDN()) ) {
    					if ( j != i+1 ) {
    						X509Certificate cert = certificates[j];
    						certificates[j] = certificates[i+1];
    						certificates[i+1] = cert;
    					}
    
    					found = true;
    
    					break;
    				}
    
    			}
    
    			// The scan stops at the first certificate whose issuer is not among the later
    			// entries.
    			if ( !found )
    				break;
    
    		}
    
    		// The final element's inner loop has no candidates, so the outer loop always breaks
    		// before i leaves the array.
    		X509Certificate lastCert = certificates[i];
    		Date now = new Date();
    
    		if ( lastCert.getSubjectDN().equals(
    				lastCert.getIssuerDN()) ) {
    			now.after(lastCert.getNotAfter());
    		}
    	}
    	// The wrapped manager receives the same array, now reordered.
    	standardTrustManager.checkServerTrusted(certificates, authType);
    }
    
    /**
     * (non-Javadoc)
     * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return this.standardTrustManager.getAcceptedIssuers();
    }
}
