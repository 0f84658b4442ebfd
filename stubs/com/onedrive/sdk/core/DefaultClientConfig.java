/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served): client configuration with an authenticator and a logcat logger.
 * The stand-in drive keeps its files in a local folder (see extensions/LocalDrive); requests run at
 * once on the calling thread and callbacks are called there.
 */
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.logger.ILogger;
import com.onedrive.sdk.logger.LoggerLevel;

public class DefaultClientConfig implements IClientConfig {
    private final IAuthenticator mAuthenticator;
    private final ILogger mLogger = new ILogger() {
        private LoggerLevel mLevel = LoggerLevel.Error;

        @Override
        public void setLoggingLevel(LoggerLevel level) {
            mLevel = level;
        }

        @Override
        public LoggerLevel getLoggingLevel() {
            return mLevel;
        }
    };

    private DefaultClientConfig(IAuthenticator authenticator) {
        mAuthenticator = authenticator;
    }

    public static IClientConfig createWithAuthenticator(IAuthenticator authenticator) {
        return new DefaultClientConfig(authenticator);
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return mAuthenticator;
    }

    @Override
    public ILogger getLogger() {
        return mLogger;
    }
}
