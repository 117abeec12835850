/*
 * Sends reputation queries as HTTP POST requests through Apache HttpClient. The static block
 * builds one thread-safe connection manager and one set of default parameters, which every
 * instance is given. That pool allows five connections in all, and its defaults are three-second
 * connect and socket timeouts. postQuery sets those two timeouts to ten seconds on the client's
 * parameters. It then sends the payload with an optional hex-encoded key and returns the raw
 * response.
 */
package com.lanretro.starmobile.beryllium;

import android.util.Log;

import com.lanretro.starmobile.beryllium.signing.FileUtils;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;

public final class ReputationHttpClient {

    private static final HttpHost SERVER = new HttpHost("https://reputation.example", 443);
    private final HttpClient httpClient;
    private static ThreadSafeClientConnManager connectionManager = null;
    private static HttpParams httpParams;

    public ReputationHttpClient() {
        this.httpClient = new DefaultHttpClient(connectionManager, httpParams);
    }

    public final HttpResponse postQuery(String url, byte[] protocolV1StreamingPayloadBytes, byte[] berylliumKey, String contentType, long timeoutMillis, String userAgent) throws IOException {
        HttpParams params = this.httpClient.getParams();
        if (params == null) {
            throw new IllegalArgumentException("HTTP parameters may not be null");
        } else {
            // 10 second socket and connection timeouts for queries
            params.setIntParameter("http.socket.timeout", 10000);
            if (params == null) {
                throw new IllegalArgumentException("HTTP parameters may not be null");
            } else {
                // Both timeouts are in milliseconds, so 10000 here is ten seconds.
                params.setIntParameter("http.connection.timeout", 10000);
                // The payload bytes become the request body. A null payload fails here.
                ByteArrayEntity entity = new ByteArrayEntity(protocolV1StreamingPayloadBytes);
                HttpEntityEnclosingRequestBase request;
                // A non-null key is encoded with FileUtils.toHex and sent both in the query string
                // and as a request parameter.
                if (berylliumKey != null) {
                    BasicHttpParams keyParams = new BasicHttpParams();
                    keyParams.setParameter("key", FileUtils.toHex(berylliumKey));
                    request = new HttpPost(url + "?key=" + FileUtils.toHex(berylliumKey));
                    request.setParams(keyParams);
                } else {
                    request = new HttpPost(url);
                }

                // The body is sent with the caller's content type and user agent, plus headers
                // that ask the server to keep the connection open.
                request.setEntity(entity);
                request.addHeader("Content-Type", contentType);
                request.addHeader("User-Agent", userAgent);
                request.addHeader("X-Symantec-KeepAlive", "true");
                request.addHeader("Connection", "Keep-Alive");
                request.addHeader("Keep-Alive", "300");

                HttpResponse response;
                // When the first call throws IllegalStateException, the same request is sent once
                // more; an exception from that second call reaches the caller.
                try {
                    response = this.httpClient.execute(request);
                } catch (IllegalStateException exception) {
                    Log.w("Beryllium", "Try to recover from this exception: " + exception.getMessage());
                    response = this.httpClient.execute(request);
                }

                return response;
            }
        }
    }

    // Connection manager and default parameters shared by all clients
    static {
        SchemeRegistry schemes = new SchemeRegistry();
        // Plain http defaults to port 8080 and https to 443 when a URL gives no port.
        schemes.register(new Scheme("http", 8080, new PlainSocketFactory()));
        schemes.register(new Scheme("https", 443, SSLSocketFactory.getSocketFactory()));

        connectionManager = new ThreadSafeClientConnManager(schemes);
        connectionManager.setMaxTotal(5);
        connectionManager.setDefaultMaxPerRoute(5);
        connectionManager.setMaxForRoute(new HttpRoute(SERVER), 5);
        httpParams = new BasicHttpParams();
        httpParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        httpParams.setParameter("http.default-host", SERVER);
        httpParams.setLongParameter("http.conn-manager.timeout", 60000L);
        httpParams.setIntParameter("http.connection.timeout", 3000);
        httpParams.setIntParameter("http.socket.timeout", 3000);
        httpParams.setBooleanParameter("http.tcp.nodelay", true);
        httpParams.setIntParameter("http.socket.buffer-size", 8192);
    }
}
