/*
 * Shows a list of BleModel entries as rows holding the device name, and reports taps by position
 * to an optional listener. The adapter keeps the list it was given rather than a copy, so
 * getItemCount and binding read its current contents.
 */
package com.draletro.robotproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draletro.robotproject.R;
import com.draletro.robotproject.callback.OnAdapterItemClickListener;
import com.draletro.robotproject.model.BleModel;

import java.util.List;

public class BleAdapter extends RecyclerView.Adapter<BleAdapter.ViewHolder> {

    private Context mContext;
    private List<BleModel> mData;

    public BleAdapter(Context context, List<BleModel> data) {
        this.mContext = context;
        this.mData = data;
    }

    @NonNull
    @Override
    public BleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ble_item, parent, false);
        return new BleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BleAdapter.ViewHolder holder, final int position) {
        holder.tvName.setText(mData.get(position).getDeviceName());//初始化文本框
        // position is captured when the row is bound. With no listener set, taps are ignored.
        holder.itemView.setOnClickListener(v -> {
            if(null!=onAdapterItemClickListener){
                onAdapterItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener) {
        this.onAdapterItemClickListener = listener;
    }

    /**
     * Stays null until setOnAdapterItemClickListener is called.
     */
    private OnAdapterItemClickListener onAdapterItemClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;

        public ViewHolder(View view) {
            super(view);
            // The inflated ble_item layout must contain tv_name.
            tvName = view.findViewById(R.id.tv_name);
        }
    }
}
