/*
 * Implements r by handing every call to static helpers, and it holds no state. The int, option and
 * boolean forms of a pass this instance to FactoryDefaults, and the Uri and Map form passes it to
 * FactoryDefaults.createFor. The no-argument form returns d_2.e() directly.
 */
package lormetix.response;

import factorydefaults.FactoryDefaults;

import android.net.Uri;

import com.lormetix.adn.G.d_2;
import com.lormetix.adn.I.n_2;
import com.lormetix.adn.x.r;

import java.util.Map;

public final class LormetixResponseWrapper implements r {

    @Override
    public r a(int i) {
        return FactoryDefaults.withFlags(this, i);
    }

    @Override
    public r a(n_2.b_2 option) {
        return FactoryDefaults.withOption(this, option);
    }

    @Override
    public r a(boolean enabled) {
        return FactoryDefaults.withSwitch(this, enabled);
    }

    @Override
    public final com.lormetix.adn.x.n_2[] a() {
        return d_2.e();
    }

    @Override
    public com.lormetix.adn.x.n_2[] a(Uri uri, Map map) {
        return FactoryDefaults.createFor(this, uri, map);
    }
}
