// Stand-in for androidx.credentials: result callback of an async credential call.
package androidx.credentials;

public interface CredentialManagerCallback<R, E> {
    void onResult(R result);

    void onError(E e);
}
