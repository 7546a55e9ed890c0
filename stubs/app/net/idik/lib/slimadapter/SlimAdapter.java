// Stand-in for SlimAdapter (the library is not served by any registry): a RecyclerView adapter whose rows are built from
// a layout registered per data class and bound by that class's SlimInjector.
package net.idik.lib.slimadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.idik.lib.slimadapter.viewinjector.DefaultViewInjector;

import java.util.ArrayList;
import java.util.List;

public class SlimAdapter extends RecyclerView.Adapter<SlimAdapter.SlimViewHolder> {
    private final List<Class<?>> types = new ArrayList<>();
    private final List<Integer> layouts = new ArrayList<>();
    private final List<SlimInjector<?>> injectors = new ArrayList<>();
    private List<?> data = new ArrayList<>();

    public static SlimAdapter create() {
        return new SlimAdapter();
    }

    /** Registers the row layout and binder for items of type T; the type is taken from the first item bound. */
    public <T> SlimAdapter register(int layoutRes, SlimInjector<T> injector) {
        // The library reads the item class from the injector's type argument. Here the slot stays
        // null until getItemViewType fills it with the first unmatched item class, so
        // registrations bind in the order item classes first appear.
        types.add(null);
        layouts.add(layoutRes);
        injectors.add(injector);
        return this;
    }

    public SlimAdapter attachTo(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    public SlimAdapter updateData(List<?> data) {
        this.data = data;
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> type = data.get(position).getClass();
        int index = types.indexOf(type);
        if (index < 0) {
            index = types.indexOf(null);
            if (index < 0) {
                throw new IllegalStateException("no layout registered for " + type.getName());
            }
            types.set(index, type);
        }
        return index;
    }

    @NonNull
    @Override
    public SlimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false);
        return new SlimViewHolder(view, injectors.get(viewType));
    }

    @Override
    public void onBindViewHolder(@NonNull SlimViewHolder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class SlimViewHolder extends RecyclerView.ViewHolder {
        private final SlimInjector<Object> injector;
        private final DefaultViewInjector viewInjector;

        @SuppressWarnings("unchecked")
        SlimViewHolder(View itemView, SlimInjector<?> injector) {
            super(itemView);
            this.injector = (SlimInjector<Object>) injector;
            this.viewInjector = new DefaultViewInjector(itemView);
        }

        void bind(Object item) {
            injector.onInject(item, viewInjector);
        }
    }
}
