/*
 * Defines an asynchronous ad load contract. A loader takes a context and a qvw ad, and reports
 * shown, failed or error outcomes through the nested listener.
 */
package ad.loader;

import android.content.Context;

import com.bykv.vk.openvk.sg.sg.sg.qvw.qvw;

public interface AdLoader {

    void loadAd(Context context, qvw ad, AdLoadListener listener);

    interface AdLoadListener {

        void onAdShown(qvw ad,int error);

        void onAdFailed(qvw ad,int error);

        void onAdError(qvw ad,int error, String msg);
        
    }
}
