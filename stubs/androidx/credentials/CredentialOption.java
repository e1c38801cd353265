// Stand-in for androidx.credentials: one kind of credential a request asks for.
package androidx.credentials;

public abstract class CredentialOption {
    /**
     * Builds this option's credential for the given device account, or null if it has none.
     */
    protected abstract Credential createCredential(android.accounts.Account account);
}
