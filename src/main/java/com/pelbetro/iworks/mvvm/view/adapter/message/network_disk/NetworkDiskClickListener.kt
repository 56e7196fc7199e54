package com.pelbetro.iworks.mvvm.view.adapter.message.network_disk

import android.view.View
import com.pelbetro.iworks.mvvm.view.activity.network_disk.NetworkDiskActivity

/**
 * Opens the network-disk screen; the item view and position are held but not read in onClick.
 */
internal class NetworkDiskClickListener(private val itemView: View, private val adapter: NetworkDiskAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Throws if the adapter has no activity, as activity is asserted non-null.
        NetworkDiskActivity.navigator.start(adapter.activity!!)
    }
}
