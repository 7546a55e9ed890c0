// Stand-in for SlimAdapter's default IViewInjector (the library is not served by any registry): finds a row's views by
// id, caching them, and applies the binder's calls.
package net.idik.lib.slimadapter.viewinjector;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class DefaultViewInjector implements IViewInjector<DefaultViewInjector> {
    private final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    public DefaultViewInjector(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V find(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    @Override
    public <V extends View> DefaultViewInjector with(int id, Action<V> action) {
        action.action(this.<V>find(id));
        return this;
    }

    @Override
    public DefaultViewInjector text(int id, CharSequence text) {
        this.<TextView>find(id).setText(text);
        return this;
    }

    @Override
    public DefaultViewInjector clicked(int id, View.OnClickListener listener) {
        find(id).setOnClickListener(listener);
        return this;
    }
}
