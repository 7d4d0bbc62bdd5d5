/*
 * Creates a fresh Apache DefaultHttpClient for each call, with HTTP/1.1, UTF-8 content, fixed
 * timeouts and a thread-safe connection manager that handles plain http on port 80 and https on
 * port 443. It also holds the shared thread pool that HttpRequest.asyncStart submits to.
 * Credentials are added only when a username and password are both given.
 */
package com.gartevik.common.http;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class VEHttpClient {
    public static final String USER_AGENT = "Mozil1a/4.0 (compatible; MS1E 7.0; Windows NT 6.1; WOW64;)";
    /**
     * 设置请求超时 30s 单位毫秒
     */
    private static final int REQ_TIME_OUT = 30000;

    /**
     * 设置读取超时 30s 单位毫秒
     */
    private static final int CON_TIME_OUT = 30000;

    /**
     * 设置从ConnectionManager管理的连接池中取出连接的超时时间 10s
     */
    private static final int GET_TIME_OUT = 10000;

    /**
     * Cached pool: threads are made on demand and reused while idle, with no upper bound on their
     * number.
     */
    public static ExecutorService pool = Executors.newCachedThreadPool();

    private static final String CHARSET = "UTF-8";
    private static final String USER_NAME = "test";
    private static final String PASSWORD = "PASSWORD_PLACEHOLDER";

    /**
     * Passes null credentials, so clients from this overload never get a credentials entry.
     */
    public static synchronized DefaultHttpClient getHttpClient(String url) {
        return getHttpClient(url, null, null);
    }

    /**
     * synchronized on the class, so concurrent callers build their clients one at a time.
     */
    public static synchronized DefaultHttpClient getHttpClient(String host, String username, String password) {
        HttpParams params = new BasicHttpParams();
        // 设置一些基本参数
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, CHARSET);
        // With expect-continue on, requests with a body first send an Expect: 100-continue header
        // and wait for the server's reply.
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setUserAgent(params, USER_AGENT);

        // Connection-manager wait 10000 ms, connect timeout 30000 ms, socket read timeout 30000
        // ms.
        ConnManagerParams.setTimeout(params, GET_TIME_OUT);
        HttpConnectionParams.setConnectionTimeout(params, REQ_TIME_OUT);
        HttpConnectionParams.setSoTimeout(params, CON_TIME_OUT);

        SchemeRegistry schReg = new SchemeRegistry();
        PlainSocketFactory psf = PlainSocketFactory.getSocketFactory();
        SSLSocketFactory ssf = SSLSocketFactory.getSocketFactory();
        Scheme scheme80 = new Scheme("http", psf, 80);
        Scheme scheme443 = new Scheme("https", ssf, 443);
        schReg.register(scheme80);
        schReg.register(scheme443);

        // The thread-safe manager lets this one client serve several threads at once.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

        DefaultHttpClient customerHttpClient = new DefaultHttpClient(conMgr, params);

        // Both values must be non-null; one alone leaves the client without credentials.
        if (username != null && password != null) {
            try {
                URL url = new URL(host);
                String hostname = url.getHost();
                // The credentials are scoped to the host, scheme and port that the URL names.
                int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
                HttpHost targetHost = new HttpHost(hostname, port, url.getProtocol());
                AuthScope as = new AuthScope(targetHost.getHostName(), targetHost.getPort());
                UsernamePasswordCredentials upc = new UsernamePasswordCredentials(username, password);
                customerHttpClient.getCredentialsProvider().setCredentials(as, upc);
            } catch (MalformedURLException e) {
                // A malformed host URL is only printed; the client is still returned, just without
                // credentials.
                e.printStackTrace();
            }

        }
        return customerHttpClient;
    }

}
