// Stand-in for googleid's GoogleIdTokenCredential: reads the ID token and profile from a
// credential's data.
package com.google.android.libraries.identity.googleid;

import android.net.Uri;
import android.os.Bundle;

import androidx.credentials.CustomCredential;

public class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    static final String KEY_ID_TOKEN = "id_token";
    static final String KEY_DISPLAY_NAME = "display_name";
    static final String KEY_PICTURE = "profile_picture_uri";

    public static final Factory Companion = new Factory();

    GoogleIdTokenCredential(Bundle data) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    public static class Factory {
        /**
         * The googleid factory parses the bundle and throws when it is not a valid ID token
         * credential; this stub wraps any bundle as it is.
         */
        public GoogleIdTokenCredential createFrom(Bundle data) {
            return new GoogleIdTokenCredential(data);
        }
    }

    public String getIdToken() {
        return getData().getString(KEY_ID_TOKEN);
    }

    public String getDisplayName() {
        return getData().getString(KEY_DISPLAY_NAME);
    }

    public Uri getProfilePictureUri() {
        String uri = getData().getString(KEY_PICTURE);
        return uri == null ? null : Uri.parse(uri);
    }
}
