/*
 * Called on each registered listener whenever ConfigNotifier publishes parameters.
 */
package common.onlineconfig;

public interface ConfigSuccessListener {
    void onConfigSuccess();
}
