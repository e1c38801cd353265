package callback;

/**
 * Result of a single cloud-save upload or download.
 */
public interface DocListener {
    void onUploadFail(String key);

    void onUploadSuccess(String key);

    void onFetchFail(String key);

    void onFetchSuccess(String key, String value);
}
