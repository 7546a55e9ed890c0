/*
 * Called with the position of the tapped row in the adapter's data.
 */
package com.draletro.robotproject.callback;

public interface OnAdapterItemClickListener {
    void onItemClick(int position);
}
