// Stand-in for SlimAdapter's SlimInjector (the library is not served by any registry): binds one data item to its row.
package net.idik.lib.slimadapter;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public interface SlimInjector<T> {
    @SuppressWarnings("rawtypes")
    void onInject(T data, IViewInjector injector);
}
