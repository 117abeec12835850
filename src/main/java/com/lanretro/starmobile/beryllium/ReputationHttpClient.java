package com.lanretro.starmobile.beryllium;

import android.util.Log;

import com.lanretro.starmobile.beryllium.c.c.d.c.b;
import com.lanretro.starmobile.beryllium.c.c.d.c.c;
import com.lanretro.starmobile.beryllium.c.c.d.c.f;
import com.lanretro.starmobile.beryllium.c.c.d.d.e;
import com.lanretro.starmobile.beryllium.c.c.f.d;
import com.lanretro.starmobile.beryllium.c.c.j.a;
import com.lanretro.starmobile.beryllium.c.c.m_2;

/**
 * HTTP client for reputation queries. All instances share one static connection manager and one
 * set of default parameters.
 */
public final class ReputationHttpClient {

    private static final m_2 SERVER = new m_2("https://reputation.example", 443);
    private final com.lanretro.starmobile.beryllium.c.c.c.h httpClient;
    private static com.lanretro.starmobile.beryllium.c.c.g.c.l connectionManager = null;
    private static com.lanretro.starmobile.beryllium.c.c.j.b httpParams;

    public ReputationHttpClient() {
        this.httpClient = new com.lanretro.starmobile.beryllium.c.c.g.b.g(connectionManager, httpParams);
    }

    public final com.lanretro.starmobile.beryllium.c.c.r postQuery(String url, byte[] protocolV1StreamingPayloadBytes, byte[] berylliumKey, String content_type, long batchSize, String userAgent) throws com.lanretro.starmobile.beryllium.c.c.c.e {
        com.lanretro.starmobile.beryllium.c.c.j.b params = this.httpClient.a();
        if (params == null) {
            throw new IllegalArgumentException("HTTP parameters may not be null");
        } else {
            // 10 second socket and connection timeouts for queries
            params.b("http.socket.timeout", 10000);
            if (params == null) {
                throw new IllegalArgumentException("HTTP parameters may not be null");
            } else {
                params.b("http.connection.timeout", 10000);
                // The payload bytes become the request body. A null payload fails on the length
                // read below.
                d entity = new d(protocolV1StreamingPayloadBytes);
                String message = "Query with payload length as " + protocolV1StreamingPayloadBytes.length;
                com.lanretro.starmobile.beryllium.c.c.c.a.c request;
                // A non-null key is encoded with d.a and sent both in the query string and as a
                // request parameter.
                if (berylliumKey != null) {
                    a keyParams = new a();
                    keyParams.a("key", com.lanretro.starmobile.beryllium.c.b.a.d.a(berylliumKey));
                    request = new com.lanretro.starmobile.beryllium.c.c.c.a.h(url + "?key=" + com.lanretro.starmobile.beryllium.c.b.a.d.a(berylliumKey));
                    request.a(keyParams);
                } else {
                    request = new com.lanretro.starmobile.beryllium.c.c.c.a.h(url);
                }

                request.a(entity);
                request.a("Content-Type", content_type);
                request.a("User-Agent", userAgent);
                // These headers ask the server to keep the connection open so later queries can
                // reuse it from the pool.
                request.a("X-Symantec-KeepAlive", "true");
                request.a("Connection", "Keep-Alive");
                request.a("Keep-Alive", "300");

                com.lanretro.starmobile.beryllium.c.c.r response;
                try {
                    // An IllegalStateException gets exactly one retry with the same request. A
                    // second one propagates to the caller.
                    response = this.httpClient.a(request);
                } catch (IllegalStateException exception) {
                    Log.w("Beryllium", "Try to recover from this exception: " + exception.getMessage());
                    response = this.httpClient.a(request);
                }

                return response;
            }
        }
    }

    // Connection manager and default parameters shared by all clients
    static {
        f schemes = new f();
        // Plain http is registered with default port 8080 and https with 443.
        schemes.a(new c("http", 8080, new b()));
        schemes.a(new c("https", 443, e.a()));

        connectionManager = new com.lanretro.starmobile.beryllium.c.c.g.c.l(schemes);
        // Connection limits of 5 apply, including to the route for SERVER.
        connectionManager.a(5);
        connectionManager.b(5);
        connectionManager.a(new com.lanretro.starmobile.beryllium.c.c.d.b.b(SERVER), 5);
        httpParams = new a();
        httpParams.a("http.protocol.version", com.lanretro.starmobile.beryllium.c.c.u.b);
        httpParams.a("http.default-host", SERVER);
        // Waits up to 60000 ms for a free pooled connection.
        httpParams.a("http.conn-manager.timeout", (long) 60000);
        // Defaults are 3000 ms for connecting and reading. postQuery sets both to 10000 on the
        // client's parameters before each query.
        httpParams.a("http.connection.timeout", 3000);
        httpParams.a("http.socket.timeout", 3000);
        // Disables Nagle's algorithm so small requests are sent immediately.
        httpParams.a("http.tcp.nodelay", true);
        httpParams.a("http.socket.buffer-size", 8192);
    }
}
