// Stand-in for SlimAdapter's IViewInjector (the library is not served by any registry): the calls a row binder makes.
package net.idik.lib.slimadapter.viewinjector;

import android.view.View;

/**
 * Only with, text and clicked here; SlimAdapter's also has textColor, image and more.
 */
public interface IViewInjector<VI extends IViewInjector> {

    <V extends View> VI with(int id, Action<V> action);

    VI text(int id, CharSequence text);

    VI clicked(int id, View.OnClickListener listener);

    interface Action<V extends View> {
        void action(V view);
    }
}
