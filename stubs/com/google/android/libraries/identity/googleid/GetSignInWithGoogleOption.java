// Stand-in for googleid's GetSignInWithGoogleOption: "Sign in with Google" for a server client id;
// the credential carries an ID token (JWT) whose subject is a stable id of the device account.
package com.google.android.libraries.identity.googleid;

import android.accounts.Account;
import android.os.Bundle;
import android.util.Base64;

import androidx.credentials.Credential;
import androidx.credentials.CredentialOption;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GetSignInWithGoogleOption extends CredentialOption {
    private final String serverClientId;

    private GetSignInWithGoogleOption(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    @Override
    protected Credential createCredential(Account account) {
        try {
            String name = account.name.contains("@") ? account.name.substring(0, account.name.indexOf('@')) : account.name;
            JSONObject claims = new JSONObject()
                    .put("sub", String.valueOf(UUID.nameUUIDFromBytes(account.name.getBytes(StandardCharsets.UTF_8))
                            .getMostSignificantBits() & Long.MAX_VALUE))
                    .put("aud", serverClientId)
                    .put("email", account.name)
                    .put("name", name);
            // Unlike Sign in with Google, whose ID token Google signs with RS256, this stub builds
            // the token on the device, with alg none and an empty signature part.
            String idToken = part("{\"alg\":\"none\"}") + "." + part(claims.toString()) + ".";
            Bundle data = new Bundle();
            data.putString(GoogleIdTokenCredential.KEY_ID_TOKEN, idToken);
            data.putString(GoogleIdTokenCredential.KEY_DISPLAY_NAME, name);
            return new GoogleIdTokenCredential(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static class Builder {
        private final String serverClientId;

        public Builder(String serverClientId) {
            this.serverClientId = serverClientId;
        }

        public GetSignInWithGoogleOption build() {
            return new GetSignInWithGoogleOption(serverClientId);
        }
    }
}
