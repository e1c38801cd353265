package app.route.impl;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.common.route.miit.MiitProvider;

/** The OAID from the MSA identifier SDK; null until the SDK has answered. */
public class OaidProviderImpl implements MiitProvider {
    private volatile String oaid;

    @Override
    public void initIds(Context context) {
        MdidSdkHelper.InitSdk(context, false, (isSupport, supplier) -> {
            if (isSupport && supplier != null) oaid = supplier.getOAID();
        });
    }

    @Override
    public String getOAID() {
        return oaid;
    }
}
