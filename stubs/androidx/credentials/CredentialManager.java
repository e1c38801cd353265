// Stand-in for androidx.credentials.CredentialManager: answers a request with a credential for the
// first Google account on the device (android.accounts, type "com.google"); with none, an error.
package androidx.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.GetCredentialException;

import java.util.concurrent.Executor;

/**
 * Unlike the library, this stub shows no picker and takes the first Google account; it also
 * ignores the cancellation signal and the context passed to getCredentialAsync.
 */
public class CredentialManager {
    public static final Factory Companion = new Factory();

    private final Context context;

    private CredentialManager(Context context) {
        this.context = context;
    }

    public static class Factory {
        public CredentialManager create(Context context) {
            return new CredentialManager(context);
        }
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            Account[] accounts = AccountManager.get(this.context).getAccountsByType("com.google");
            for (CredentialOption option : request.getCredentialOptions()) {
                Credential credential = accounts.length == 0 ? null : option.createCredential(accounts[0]);
                if (credential != null) {
                    callback.onResult(new GetCredentialResponse(credential));
                    return;
                }
            }
            callback.onError(new GetCredentialException("No credentials available"));
        });
    }
}
