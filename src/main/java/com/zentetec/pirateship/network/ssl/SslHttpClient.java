/*
 * Builds one TLS socket factory per instance and stores the port that SslHttpStack matches
 * connections against. The trust manager first asks the device's default trust manager. Only when
 * that rejects the server chain does it fall back to checking a lone certificate that names itself
 * as issuer, lies within its validity dates and verifies with its own public key. If the platform
 * lacks TLS or the default trust algorithm, construction fails with IllegalStateException.
 */
package com.zentetec.pirateship.network.ssl;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/*
 * 앱 서버의 https 포트용 SSL 설정: 기기가 신뢰하는 인증서에 더해, 서버가 스스로 서명한 인증서 하나를 받아들인다.
 * 호스트 이름 확인은 기본 그대로 한다.
 */
public class SslHttpClient {
    private final int port;
    private final SSLSocketFactory socketFactory;

    public SslHttpClient(Context context, int port) {
        this.port = port;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default set of trusted
            // certificates.
            factory.init((KeyStore) null);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Only the first trust manager is wrapped, and the cast throws ClassCastException if
            // it is not an X509TrustManager. Null key managers mean no client certificate is
            // offered, and a null SecureRandom selects the default source.
            sslContext.init(null, new TrustManager[]{new SelfSignedTrustManager((X509TrustManager) factory.getTrustManagers()[0])}, null);
            socketFactory = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Wrapping the checked exception keeps the constructor unchecked, so
            // HttpHandler.getQueue sees a runtime failure instead.
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return port;
    }

    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    private static class SelfSignedTrustManager implements X509TrustManager {
        /**
         * The device's default trust manager, which every check is delegated to first.
         */
        private final X509TrustManager systemTrust;

        SelfSignedTrustManager(X509TrustManager systemTrust) {
            this.systemTrust = systemTrust;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Client chains are passed straight through, with no fallback.
            systemTrust.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                // Chains the device already trusts return here and never reach the fallback.
                systemTrust.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                // On an empty chain, this read throws ArrayIndexOutOfBoundsException instead of
                // rethrowing e.
                X509Certificate cert = chain[0];
                // A chain of two or more certificates, or one whose subject differs from its
                // issuer, rethrows the system's original exception unchanged.
                if (chain.length != 1 || !cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
                    throw e;
                }
                // Throws CertificateExpiredException or CertificateNotYetValidException, both
                // CertificateExceptions, when the current time is outside the certificate's dates.
                cert.checkValidity();
                try {
                    // Checks that the certificate was signed by the key it carries. Any failure is
                    // rethrown as a CertificateException that wraps the cause.
                    cert.verify(cert.getPublicKey());
                } catch (GeneralSecurityException notSelfSigned) {
                    throw new CertificateException(notSelfSigned);
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Only the system's issuers are advertised, so the fallback certificate is never
            // listed here.
            return systemTrust.getAcceptedIssuers();
        }
    }
}
