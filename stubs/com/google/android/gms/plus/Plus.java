// Stand-in for the Google+ services: the signed-in account's name, from the stand-in client.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class AccountApi {
        public static String getAccountName(GoogleApiClient client) {
            return client.getAccountName(API);
        }

        // The stand-in client keeps no account beyond its connection, so clearing it ends that.
        public static void clearDefaultAccount(GoogleApiClient client) {
            client.disconnect();
        }
    }
}
