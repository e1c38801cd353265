// Stand-in for androidx.credentials.exceptions: a credential request failed.
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {
    public GetCredentialException(String message) {
        super(message);
    }
}
