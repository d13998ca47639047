/*
 * Base class for HTTP helpers that turns a method name, URL, form parameters and headers into an
 * Apache HttpClient request, sends it, and returns the response body as a string. request picks
 * the request type, requestBase picks a client by the scheme field, and responseToString decodes
 * the body with the given charset. Subclasses choose the scheme and ports through the
 * constructors. The ports and the accept-all flag shape only the client built for the https
 * scheme. The status code of the last response is kept in a field that these calls share.
 */
package jp.co.vellato.android.extension.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Utility Class object help to do simplify http operations <br>
 * this utility class delegate to send data by using Apache Http Library <br>
 */
abstract public class HttpUtilAbstract {
    /**
     * Ports registered for the http and https schemes when an https client is built; requestBase
     * throws if either is negative.
     */
    private int httpsPort;
    private int httpPort;
    /**
     * Must be exactly "http" or "https", compared case-sensitively; any other value, such as
     * "HTTPS", makes requestBase throw a RuntimeException.
     */
    private String scheme;
    /**
     * When true, the https client uses SSLTrustManager over an empty key store instead of the
     * default SSL socket factory.
     */
    private boolean isAcceptAllSSL = false;

    /**
     * Set to -1 before each send and to the response status once request receives it; read through
     * getLastStatusCode.
     */
    protected int statusCode;

    protected HttpUtilAbstract() {
        this("http");
    }

    /**
     * Uses port 80 for http and 443 for https.
     */
    protected HttpUtilAbstract(String scheme) {
        this(scheme, 80, 443);

    }

    protected HttpUtilAbstract(String scheme, int httpPort, int httpsPort) {
        this.httpsPort = httpsPort;
        this.httpPort = httpPort;
        this.scheme = scheme;
    }

    /**
     * Takes effect on the next https request, because requestBase builds a new client on every
     * call.
     */
    public void setSSLUnTrustManager(boolean acceptAll) {
        isAcceptAllSSL = acceptAll;
    }

    public final int getHttpPort() {
        return httpPort;
    }

    public final void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public final int getHttpsPort() {
        return httpsPort;
    }

    public final void setHttpsPort(int httpsPort) {
        this.httpsPort = httpsPort;
    }

    public synchronized int getLastStatusCode() {
        return statusCode;
    }

    /**
     * A new client is created for each call; the charset is used only by the https client, where
     * it becomes the content charset.
     */
    protected HttpResponse requestBase(HttpUriRequest request, final String charset)
            throws IOException {
        // Zero passes this check; only negative ports are rejected.
        if (httpPort < 0 || httpsPort < 0) {
            throw new IllegalArgumentException("Port number must be mor than 0");
        }

        HttpClient httpClient;
        if (scheme.equals("https")) {
            httpClient = createSSLConnection(charset, httpsPort, httpPort);
        } else if (scheme.equals("http")) {
            httpClient = new DefaultHttpClient();
        } else {

            throw new RuntimeException("Illegal Scheme throwed by HttpUtilAbstract class");
        }
        // Reset before sending, so a failed execute leaves -1 instead of the previous request's
        // code.
        statusCode = -1;
        // Turns off the Expect: 100-continue handshake, so a request body is sent without waiting
        // for an interim response.
        HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);

        try {
            return httpClient.execute(request);
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Method names match only in all-lowercase or all-uppercase form, so "Post" throws
     * IllegalArgumentException. POST and PUT encode requestParams as a form body and need it
     * non-null; GET and DELETE ignore it, so their parameters must already be in the URL. Example:
     * "post" with {a=1, b=x y} and UTF-8 sends the body a=1&b=x+y.
     */
    protected String request(String method, String url, Map<String, String> requestParams,
            Map<String, String> httpHeader, final String charset) throws IOException {
        HttpUriRequest httpRequest;

        if (method.equals("post") || method.equals("POST")) {

            HttpPost p = new HttpPost(url);
            p.setEntity(new UrlEncodedFormEntity(createPostBody(requestParams), charset));
            httpRequest = p;
        } else if (method.equals("get") || method.equals("GET")) {
            httpRequest = new HttpGet(url);
        } else if (method.equals("delete") || method.equals("DELETE")) {
            httpRequest = new HttpDelete(url);
        } else if (method.equals("put") || method.equals("PUT")) {
            HttpPut p = new HttpPut(url);
            p.setEntity(new UrlEncodedFormEntity(createPostBody(requestParams), charset));
            httpRequest = p;
        } else {
            throw new IllegalArgumentException("Unknown http method, at HttpUtilAbstract#requestBase");
        }
        // attach header if necessary
        if (httpHeader != null) {
            for (Map.Entry<String, String> header : httpHeader.entrySet()) {
                httpRequest.setHeader(header.getKey(), header.getValue());
            }
        }

        final HttpResponse res = requestBase(httpRequest, charset);
        // Stored before the body is read, so the code is available even if reading the body fails.
        statusCode = res.getStatusLine().getStatusCode();
        return responseToString(res, charset);
    }

    /**
     * Returns an empty string when the response has no entity; otherwise reads the whole body one
     * character at a time, decoded with charset.
     */
    protected String responseToString(HttpResponse res, String charset) throws IOException {
        final StringBuilder ret = new StringBuilder();
        if (res.getEntity() == null) {
            return ret.toString();
        }
        InputStream objStream = res.getEntity().getContent();
        InputStreamReader objReader = new InputStreamReader(objStream, charset);
        BufferedReader objBuf = new BufferedReader(objReader);
        while (true) {
            int c = objBuf.read();
            if (c == -1) {
                break;
            }
            ret.append((char) c);
        }
        objBuf.close();
        objStream.close();
        return ret.toString();
    }

    /**
     * Keeps the map's iteration order, which sets the order of fields in the encoded body.
     */
    private List<NameValuePair> createPostBody(Map<String, String> requestParams) {
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : requestParams.entrySet()) {
            params.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        return params;
    }

    public String getScheme() {
        return scheme;
    }

    protected void setScheme(String newScheme) {
        this.scheme = newScheme;
    }

   
    /**
     * Registers plain sockets for http on httpPort and SSL sockets for https on httpsPort, behind
     * a thread-safe connection manager using HTTP/1.1 and charset as the content charset.
     */
    private HttpClient createSSLConnection(String charset, int httpsPort, int httpPort) {
        final SchemeRegistry schemeRegistry = new SchemeRegistry();

        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), httpPort));
       
        SSLSocketFactory sslSocketFactory = null;
        if (isAcceptAllSSL) {
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading from a null stream creates an empty key store instead of reading one.
                trustStore.load(null, null);
                sslSocketFactory = new SSLTrustManager(trustStore);
                sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            }

        } else {
            sslSocketFactory = SSLSocketFactory.getSocketFactory();
        }
        schemeRegistry.register(new Scheme("https", sslSocketFactory, httpsPort));
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, charset);
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params,
                schemeRegistry), params);
    }
}
