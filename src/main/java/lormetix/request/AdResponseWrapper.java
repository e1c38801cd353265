/*
 * Implements r around a source object and a cache object fixed at construction. The no-argument
 * a() returns the source's array for the cache, while the flag, filter, enabled and Uri-with-map
 * overloads each delegate to the matching FactoryDefaults static method with this wrapper as first
 * argument.
 */
package lormetix.request;

import defaults.FactoryDefaults;

import android.net.Uri;

import com.lormetix.adn.I.n_2;
import com.lormetix.adn.a.m_2;
import com.lormetix.adn.q.i_2;
import com.lormetix.adn.x.r;

import java.util.Map;

public final class AdResponseWrapper implements r {

    public final i_2 source;
    public final m_2 cache;

    public AdResponseWrapper(i_2 source, m_2 cache) {
        this.source = source;
        this.cache = cache;
    }

    @Override
    public r a(int flags) {
        return FactoryDefaults.setFlags(this, flags);
    }

    @Override
    public r a(n_2.b_2 filter) {
        return FactoryDefaults.setFilter(this, filter);
    }

    @Override
    public r a(boolean enabled) {
        return FactoryDefaults.setEnabled(this, enabled);
    }

    @Override
    public final com.lormetix.adn.x.n_2[] a() {
        return source.a(cache);
    }

    @Override
    public com.lormetix.adn.x.n_2[] a(Uri uri, Map map) {
        return FactoryDefaults.create(this, uri, map);
    }
}
