/*
 * Stand-in for Google Play services sign-in (not served as a plain jar). The sign-in screen is the
 * platform account chooser: its answer (KEY_ACCOUNT_NAME) signs that account in with a fresh id
 * token; no answer fails as cancelled.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

import java.util.UUID;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            return new GoogleSignInResult(new Status(Status.CANCELED), null);
        }
        String idToken = "id." + UUID.randomUUID().toString().replace("-", "");
        return new GoogleSignInResult(new Status(Status.SUCCESS), new GoogleSignInAccount(name, name, idToken));
    }
}
