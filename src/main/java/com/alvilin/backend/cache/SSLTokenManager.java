/*
 * Keeps an SslToken current by fetching it over HTTPS on a dedicated handler thread, starting with
 * an immediate fetch queued in the constructor. Each run needs one of two named processes to be
 * running. It then uses the token in memory, or a valid token saved in settings, or else posts a
 * form request with Basic credentials through a client whose trust store is chosen by host.
 * Whatever the outcome, the run queues the next one using nextDelay: shortly before the token
 * expires, with growing delays after failures, or after a long pause once three failures have
 * built up. refreshToken and forceRefresh queue an extra run, guided by the fetching and
 * serverValid flags that the handler thread sets.
 */
package com.alvilin.backend.cache;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.BackendService;
import com.alvilin.common.Launcher;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.http.HttpClientFactory;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.util.CryptoUtils;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.livevideo.R;
import com.alvilin.net.error.SslToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

public final class SSLTokenManager extends BackendManagerBase {

    private static final String TAG = "SSLTokenManager";

    private BackendService service;
    private Context context;
    private Handler handler;

    private static final int MSG_GET_SSL_TOKEN = 26214;

    /**
     * token is the current token; failureCount counts consecutive failed server fetches for
     * nextDelay; fetching is true while a run is in progress; serverValid is false after a failed
     * fetch and blocks forceRefresh.
     */
    private SslToken token;
    private int failureCount = 0;
    private boolean fetching = false;
    private boolean serverValid = true;

    public SSLTokenManager(BackendService service) {
        this.service = service;
        this.context = service.getApplicationContext();
        scheduleMessage(MSG_GET_SSL_TOKEN, 0);
    }
    
    private static KeyStore loadKeyStore(final String keyStoreType, final InputStream is,
            final String storePass) throws CertificateException {
        // Null arguments throw CertificateException. A load failure is only printed, so the caller
        // may get an unloaded store, or null if getInstance threw; the stream is closed in every
        // case.
        if (is == null || keyStoreType == null || storePass == null) {
            throw new CertificateException();
        }
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(is, storePass.toCharArray());
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(is);
        }
        return keyStore;
    }

    /**
     * Always adds the five device fields first; extras that are null or have a null value are
     * dropped, so buildParams(grant_type) yields six pairs.
     */
    private static List<NameValuePair> buildParams(NameValuePair... extras) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("package", Launcher.packageName));
        params.add(new BasicNameValuePair("versionCode", Launcher.versionCode));
        params.add(new BasicNameValuePair("versionName", Launcher.versionName));
        params.add(new BasicNameValuePair("deviceId", AccountApi.getUuid(Launcher.appContext)));
        params.add(new BasicNameValuePair("model", Build.MODEL));

        if (extras != null) {
            for (int i = 0; i < extras.length; i++) {
                NameValuePair extra = extras[i];
                if (extra != null && extra.getValue() != null) {
                    params.add(extra);
                }
            }
        }
        return params;
    }

    private static HttpPost buildTokenRequest(String ssl_uri) {
        HttpPost tokenRequest = null;
        // An empty URI gives null; an encoding failure becomes IllegalArgumentException, which
        // fetchToken's catch turns into a false result.
        if (!StringUtil.isEmpty(ssl_uri)) {
            NameValuePair extra = new BasicNameValuePair("grant_type", "client_credentials");
            try {
                tokenRequest = new HttpPost(ssl_uri);
                tokenRequest.setEntity(new UrlEncodedFormEntity(buildParams(extra), "UTF-8"));
            } catch (Throwable t) {
                throw new IllegalArgumentException("Unable to encode http parameters.");
            }
        }
        return tokenRequest;
    }

    private KeyStore loadCertificates(String ssl_uri) throws CertificateException {
        AssetManager assets = null;
        InputStream is = null;
        KeyStore keyStore = null;
        try {
            // The trust source is picked by a substring of the URI. One host loads a
            // password-protected key store asset; the other parses an X.509 certificate into an
            // empty store under alias "ca". Any other URI, or no assets, returns null. Every error
            // becomes CertificateException, and the stream is closed either way.
            if (!StringUtil.isEmpty(ssl_uri) && (assets = this.service.getAssets()) != null) {
                // use assets
                if (ssl_uri.contains("alvilin.com")) {
                    String ca_key_tmp = new String(CryptoUtils.decodeBase64("p68Kp65Q"));
                    is = assets.open(ca_key_tmp, AssetManager.ACCESS_STREAMING);
                    keyStore = loadKeyStore(KeyStore.getDefaultType(), is, new String(CryptoUtils.decodeBase64("t6ZDqmcNczdNtSk=")));
                } else if (ssl_uri.contains("tvos.com")) {
                    final CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    String ssl_tvos_server_ca_crt_tmp = CryptoUtils.decryptAes("704065621D783559049DF492AF5DB811");
                    is = assets.open(ssl_tvos_server_ca_crt_tmp, AssetManager.ACCESS_STREAMING);
                    if (cf != null && is != null) {
                        final Certificate ca = cf.generateCertificate(is);
                        keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                        if (keyStore != null) {
                            keyStore.load(null, null);
                            keyStore.setCertificateEntry("ca", ca);
                        }
                    }
                }
            }
        } catch (final Throwable t) {
            t.printStackTrace();
            throw new CertificateException();
        } finally {
            FileUtils.closeQuietly(is);
        }
        return keyStore;
    }

    private DefaultHttpClient createHttpClient(String uri) {
        // Registers https on port 443 with TlsSocketFactory and sets Basic credentials read from
        // resource strings; if any step throws, the error is printed and the client is returned
        // without those settings.
        DefaultHttpClient httpclient = HttpClientFactory.createClient();
        try {
            SSLSocketFactory socketFactory = new TlsSocketFactory(loadCertificates(uri));
            Scheme sch = new Scheme("https", socketFactory, 443);
            httpclient.getConnectionManager().getSchemeRegistry().register(sch);
            String key = new String(CryptoUtils.decodeBase64(CryptoUtils.decodeResourceString(context, R.string.key_, R.string.kite)));
            String line = new String(CryptoUtils.decodeBase64(CryptoUtils.decodeResourceString(context, R.string.line_, R.string.line)));
            UsernamePasswordCredentials usernamepasswordcredentials = new UsernamePasswordCredentials(key, line);
            httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY, usernamepasswordcredentials);
            // Placed at index 0 so it runs first: when no auth scheme is chosen yet, it attaches
            // Basic credentials to the first request instead of waiting for a 401 challenge.
            httpclient.addRequestInterceptor(new HttpRequestInterceptor() {
                public final void process(HttpRequest httprequest, HttpContext httpcontext) throws HttpException, IOException {
                    AuthState authstate = (AuthState) httpcontext.getAttribute("http.auth.target-scope");
                    if (authstate != null && authstate.getAuthScheme() == null) {
                        BasicScheme basicscheme = new BasicScheme();
                        CredentialsProvider credentialsprovider = (CredentialsProvider) httpcontext.getAttribute("http.auth.credentials-provider");
                        Credentials credentials = credentialsprovider.getCredentials(AuthScope.ANY);
                        // No stored credentials aborts the request with HttpException.
                        if (credentials == null) {
                            throw new HttpException();
                        } else {
                            authstate.setAuthScope(AuthScope.ANY);
                            authstate.setAuthScheme(basicscheme);
                            authstate.setCredentials(credentials);
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }, 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return httpclient;
    }

    private boolean isTargetProcessRunning() {
        try {
            // Any failure, including a null process list, returns false; every process seen is
            // logged.
            ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> infos = am.getRunningAppProcesses();
            if (null != infos && !infos.isEmpty()) {
                for (RunningAppProcessInfo info : infos) {
                    Logger.info(TAG, "process name : " + info.processName + "   processor id :" + info.pid);
                    if (null != info) {
                        if (StringUtil.isEqual(info.processName, "live.tv")) {
                            return true;
                        }
                        if (StringUtil.isEqual(info.processName, "com.alvilin.livevideo")) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Examples: a valid token with 300000 ms left gives 270000; with 20000 ms left, 6000. With no
     * valid token, failureCount 1 gives 6000, 2 gives 12000, and 3 or more resets the count to 0
     * and gives 900000 (15 minutes); 0 gives 6000.
     */
    private int nextDelay() {
        int next;
        // next failed delay.
        if (null != token && token.isValid()) {
            next = (int) (token.getRemainingTime() - 30 * 1000);
            if (next <= 0) {
                next = 6 * 1000;
            }
        } else if (failureCount > 0 && failureCount < 3) {
            next = 6 * 1000 * failureCount;
        } else if (failureCount >= 3) {
            failureCount = 0;
            next = 15 * 60 * 1000;
        } else {
            next = 6 * 1000;
        }
        return next;
    }

    /**
     * Returns true only for a 200 response whose body parses into a valid token; that token
     * becomes the field and is saved to settings. Every other outcome, including exceptions,
     * returns false and leaves the field unchanged.
     */
    private boolean fetchToken() {
        try {
            // get ssl_uri.
            String ssl_uri = CryptoUtils.decryptAes(HttpSetting.attestationDomain);
            // Falls back to a built-in encrypted domain when the setting decrypts to empty.
            if (StringUtil.isEmpty(ssl_uri)) {
                ssl_uri = CryptoUtils.decryptAes("9D37E63BBBFD6FEEE26A23C18A71C982B0BD9267AB66BB1834872956A8E7D53BE5412ED67663939D6B640BE961957DE3");
            }
            Logger.verboseIfLauncherDebug(TAG, "ssl domain : " + ssl_uri);
            if (!StringUtil.isEmpty(ssl_uri)) {
                final HttpPost tokenRequest = buildTokenRequest(ssl_uri);
                if (tokenRequest != null) {
                    final DefaultHttpClient client = createHttpClient(ssl_uri);
                    final HttpResponse response = client.execute(tokenRequest);
                    if (null != response && response.getStatusLine().getStatusCode() == 200) {
                        final HttpEntity entity = response.getEntity();
                        if (null != entity) {
                            final InputStream source = HttpClientFactory.getContentStream(entity);
                            if (null != source) {
                                final String content = StringUtil.readStream(source);
                                Logger.verboseIfLauncherDebug(TAG, "ssl token content received");
                                SslToken t = SslToken.fromString(content);
                                if (null != t && t.isValid()) {
                                    token = t;
                                    // token寿命期内直接保存
                                    LauncherSettings.setSslToken(this.service, this.token.toJsonString());
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Both createSocket overloads go through the SSLContext built here, so connections use the
     * trust managers made from the given key store.
     */
    private class TlsSocketFactory extends SSLSocketFactory {

        /**
         * getInstance can throw, which is why the constructor declares Exception and
         * createHttpClient's catch covers it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory(KeyStore keystore) throws Exception {
            super(keystore);

            // trust the given key store, or the system's certificates when there is none
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keystore);

            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }
    }

    @Override
    protected String getMessageName(int what) {
        switch (what) {
            case MSG_GET_SSL_TOKEN:
                return "MSG_GET_SSL_TOKEN";
            default:
                return "MSG_UNKNOWN";
        }
    }

    /**
     * The thread is created lazily in getHandler instead.
     */
    @Override
    protected void startHandlerThread() {
        // No use startThread.
    }

    @Override
    protected void stopHandlerThread() {
        if (this.handler != null) {
            Handler handler = this.handler;
            // Drops queued fetches and quits the thread's looper, leaving the main looper
            // untouched.
            handler.removeCallbacksAndMessages(null);
            Looper looper = handler.getLooper();
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
    }

    @Override
    protected Handler getHandler() {
        // Creates the thread on first use; the constructor's immediate fetch depends on this.
        if (null == handler) {
            HandlerThread handlerThread = new HandlerThread("SSL_token_Thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_GET_SSL_TOKEN: {
                            SSLTokenManager.this.fetching = true;
                            try {
                                // This break leaves the switch but still runs the finally block,
                                // so when no target process is running the next attempt is queued
                                // anyway.
                                if (!isTargetProcessRunning()) {
                                    break;
                                }
                                // 每次拿token的时候，先从内存中拿token，如果没有，在从缓存中拿token，如果还没有，则去请求服务器。
                                if (null == token) {
                                    // A valid token from settings is adopted without a server call
                                    // and leaves failureCount and serverValid as they are.
                                    SslToken temp = SslToken.loadFromSettings();
                                    if (null != temp && temp.isValid()) {
                                        token = temp;
                                    } else {
                                        if (fetchToken()) {
                                            serverValid = true;
                                            failureCount = 0;
                                        } else {
                                            serverValid = false;
                                            ++failureCount;
                                        }
                                    }
                                } else {
                                    // A token already in memory always triggers a server fetch,
                                    // since runs are timed to come just before it expires.
                                    if (fetchToken()) {
                                        serverValid = true;
                                        failureCount = 0;
                                    } else {
                                        serverValid = false;
                                        ++failureCount;
                                    }
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            } finally {
                                SSLTokenManager.this.fetching = false;
                                // Rescheduling here means the chain of runs continues after
                                // failures and exceptions until stopHandlerThread removes the
                                // queued message.
                                scheduleMessage(MSG_GET_SSL_TOKEN, nextDelay());
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            };
        }
        return handler;
    }

    @Override
    protected String getTag() {
        return "SSLTokenManager";
    }
    
    public void refreshToken() {
        // Queues a run only when idle and without a valid token; otherwise the already queued run
        // covers it.
        if (!fetching) {
            if (token == null || !token.isValid()) {
                scheduleMessage(MSG_GET_SSL_TOKEN, 0);
            }
        }
    }

    public void forceRefresh() {
        // Refused while a run is in progress or after the last fetch failed; serverValid becomes
        // true again only after a successful fetch on the scheduled chain.
        if (fetching || !serverValid) {
            Logger.info(TAG, "it is getting token, do nothing. server valid : " + serverValid);
        } else {
            // Clears the token in memory and overwrites the saved one, so the queued run does not
            // simply reuse the old token.
            token = null;
            LauncherSettings.setSslToken(this.service, "");
            scheduleMessage(MSG_GET_SSL_TOKEN, 0);
        }
    }
}
