/*
 * Makes onAdShown a no-op, so subclasses need only implement the failure and error callbacks.
 */
package ad.loader;

import com.bykv.vk.openvk.sg.sg.sg.qvw.qvw;

public abstract class BaseLoadCallback implements AdLoader.AdLoadListener {
    @Override
    public void onAdShown(qvw ad, int error) {
    }
}
