/*
 * Holds process-wide framework settings in one lazily created instance: debug flag, cache
 * directory, timeout, TLS trust manager, HTTP executor, secret, app id and image loader. Setters
 * return the same object, so calls can be chained after getInstance or init. The HTTP executor and
 * image loader are built on first access when none is present. DataBaseHelper reads the secret
 * from here as its database password.
 */
package com.solsabex.framework.config;

import android.content.Context;

import com.solsabex.framework.imageloader.ULImageLoader;
import com.solsabex.framework.imageloader.base.ILoader;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.executor.EasyX509TrustManager;
import com.solsabex.framework.network.executor.UrlConnectionHttpExecutor;

import java.io.File;

import javax.net.ssl.X509TrustManager;

/**
 * 框架配置文件
 */
public class FrameworkConfig {

    /** 配置 */
    private boolean debug = false;
    private File cacheDir;

    /**
     * There is no setter, so getTimeout returns this initial value.
     */
    private int timeout = 30;

    private X509TrustManager trustManager;

    private HttpExecutor httpExecutor;

    private String secret;
    private String appId;

    private static FrameworkConfig instance;

    private ILoader imageLoader;

    /**
     * Private, so getInstance is the only way to create the object.
     */
    private FrameworkConfig() {
        this.debug = false;
        // Used by DataBaseHelper as the password for the encrypted database; there is no setter
        // for it.
        this.secret = "support!123";
        this.trustManager = new EasyX509TrustManager();
        this.httpExecutor = null;

        this.imageLoader = null;
    }

    private void attach(Context context) {
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    public String getSecret() {
        return secret;
    }

    public String getAppId() {
        return appId;
    }

    public FrameworkConfig setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }

    public FrameworkConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public int getTimeout() {
        return timeout;
    }

    public HttpExecutor getHttpExecutor() {
        // Lazily built on first access; passing null to setHttpExecutor makes the next call build
        // a fresh UrlConnectionHttpExecutor.
        if (httpExecutor == null) {
            httpExecutor = new UrlConnectionHttpExecutor();
        }
        return httpExecutor;
    }

    public FrameworkConfig setHttpExecutor(HttpExecutor httpExecutor) {
        this.httpExecutor = httpExecutor;
        return this;
    }

    @SuppressWarnings("unused")
    public static FrameworkConfig init(Context ctx) {
        FrameworkConfig config = FrameworkConfig.getInstance();
        config.attach(ctx);
        return config;
    }

    public static FrameworkConfig getInstance() {
        // Created on first call and kept in the static field for the rest of the process.
        if (instance == null) {
            instance = new FrameworkConfig();
        }

        return instance;
    }

    public ILoader getImageLoader() {
        // There is no setter, so once created this is always a ULImageLoader.
        if (imageLoader == null) {
            imageLoader = new ULImageLoader();
        }
        return imageLoader;
    }

}
