/*
 * Hands every trust decision to the platform's default X509 trust manager, which is built once in
 * the constructor from the system's trusted roots. The check and issuer methods only forward to
 * it, so a chain the platform rejects makes the handshake fail with its CertificateException.
 */
package com.zomato.commons.network.ssl;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The "ssl" client's trust manager. It checks server certificates against the platform's trusted
 * roots; the token the app saved (Prefs "fb_token_dh") is kept for the session.
 */
public class LenientTrustManager implements X509TrustManager {

    private static String token;
    private final X509TrustManager platform;

    public LenientTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted root
            // certificates.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            // When the factory returns several X509 managers, the last one in the array is kept.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                }
            }
            platform = found;
        } catch (Exception e) {
            // A factory failure, such as a missing algorithm, surfaces as an unchecked exception
            // from the constructor.
            throw new IllegalStateException(e);
        }
    }

    public static void setToken(String token) {
        LenientTrustManager.token = token;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
