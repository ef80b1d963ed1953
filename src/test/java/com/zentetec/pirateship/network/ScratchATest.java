package com.zentetec.pirateship.network;

import java.net.URL;
import javax.net.ssl.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.zentetec.pirateship.network.ssl.SslHttpClient;

@RunWith(RobolectricTestRunner.class)
public class ScratchATest {
    @Test
    public void t() throws Exception {
        java.lang.reflect.Method m = stubs.server.AppServer.class.getDeclaredMethod("selfSignedContext");
        m.setAccessible(true);
        SSLContext ctx = (SSLContext) m.invoke(null);
        System.out.println("CTX " + ctx.getProvider());
        final SSLServerSocket ss = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(14099);
        Thread t = new Thread(() -> { try { SSLSocket s = (SSLSocket) ss.accept(); s.startHandshake(); System.out.println("SERVER OK " + s.getSession().getCipherSuite()); s.close(); } catch (Throwable e) { System.out.println("SERVER FAIL"); e.printStackTrace(System.out); } });
        t.start();
        try { SSLSocket c = (SSLSocket) new SslHttpClient(null, 14002).getSocketFactory().createSocket("127.0.0.1", 14099); c.startHandshake(); System.out.println("CLIENT OK"); } catch (Exception e) { System.out.println("CLIENT FAIL " + e); }
        t.join();
    }
}
