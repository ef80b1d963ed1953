/*
 * Lets HurlStack open every connection as usual and then changes only the https ones aimed at
 * SslHttpClient's port. Those get the client's socket factory, and all other URLs keep the
 * platform default.
 */
package com.zentetec.pirateship.network.ssl;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/* Volley 용 HTTP 스택: SslHttpClient 의 포트로 가는 https 연결에 그 SSL 설정을 쓰고, 나머지는 보통대로 보낸다. */
public class SslHttpStack extends HurlStack {
    private final SslHttpClient client;

    public SslHttpStack(SslHttpClient client) {
        this.client = client;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        // URL.getPort returns -1 when the URL names no port, so a URL using the default https port
        // never matches and keeps the default factory.
        if (connection instanceof HttpsURLConnection && url.getPort() == client.getPort()) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(client.getSocketFactory());
        }
        return connection;
    }
}
