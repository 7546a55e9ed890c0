/*
 * Singleton LoadUtils.WindowCallBack whose doWork leaves all state unchanged.
 */
package com.draletro.robotproject

import com.draletro.robotproject.utils.LoadUtils

internal object DeviceListLoadMore : LoadUtils.WindowCallBack {
    override fun doWork() {

    }
}
