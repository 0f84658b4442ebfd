// Stand-in for the old Dropbox SDK (com.dropbox.client2, API v1, not served), used by the app's
// com.zenvetia.cloudstorage.Dropbox only; see DropboxAPI. Only the members Dropbox calls.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.core.android.Auth;

/**
 * The app's Dropbox session: its tokens, and the sign-in, handed on to the Dropbox SDK's Auth (whose
 * stand-in grants it at once and hands back a fresh OAuth2 token, its screen closing at once).
 */
public class AndroidAuthSession {
    private final String mAppKey;
    private String mOAuth2AccessToken;
    private AccessTokenPair mAccessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        mAppKey = appKeyPair.key;
    }

    public void startOAuth2Authentication(Context context) {
        Auth.startOAuth2Authentication(context, mAppKey);
    }

    /**
     * Whether a sign-in has handed back a token (the sign-in screen keeps it, not this session).
     */
    public boolean authenticationSuccessful() {
        return Auth.getOAuth2Token() != null;
    }

    /**
     * Takes the token the sign-in handed back into this session.
     */
    public void finishAuthentication() throws IllegalStateException {
        if (!authenticationSuccessful()) {
            throw new IllegalStateException("No sign-in has finished.");
        }
        mOAuth2AccessToken = Auth.getOAuth2Token();
    }

    public boolean isLinked() {
        return mOAuth2AccessToken != null || mAccessTokenPair != null;
    }

    public void unlink() {
        mOAuth2AccessToken = null;
        mAccessTokenPair = null;
    }

    public String getOAuth2AccessToken() {
        return mOAuth2AccessToken;
    }

    public void setOAuth2AccessToken(String token) {
        mOAuth2AccessToken = token;
    }

    public AccessTokenPair getAccessTokenPair() {
        return mAccessTokenPair;
    }

    public void setAccessTokenPair(AccessTokenPair pair) {
        mAccessTokenPair = pair;
    }
}
