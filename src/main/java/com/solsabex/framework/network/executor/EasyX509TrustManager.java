/*
 * X509 trust manager that checks client chains and longer server chains with the platform default
 * manager, but accepts a server chain of exactly one certificate after checking only that it is
 * within its validity dates. If no platform manager can be obtained, every check that needs it
 * throws CertificateException.
 */
package com.solsabex.framework.network.executor;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 使用系统证书校验，另外接受单张自签名证书（在有效期内）
 */
public class EasyX509TrustManager implements X509TrustManager {

    private X509TrustManager standardTrustManager;

    /**
     * Takes the first X509 manager built from the platform default key store; any failure leaves
     * the field null.
     */
    public EasyX509TrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    standardTrustManager = (X509TrustManager) tm;
                    break;
                }
            }
        } catch (Exception e) {
            standardTrustManager = null;
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (standardTrustManager == null) {
            throw new CertificateException("no trust manager");
        }
        standardTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A one-element chain passes on dates alone; checkValidity throws
        // CertificateExpiredException or CertificateNotYetValidException outside them.
        if (chain != null && chain.length == 1) {
            chain[0].checkValidity();
            return;
        }
        // A null or empty chain also reaches this branch and goes to the platform manager.
        if (standardTrustManager == null) {
            throw new CertificateException("no trust manager");
        }
        standardTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array rather than null when no platform manager exists.
        return standardTrustManager == null ? new X509Certificate[0] : standardTrustManager.getAcceptedIssuers();
    }
}
