package com.pelbetro.iworks.mvvm.view.adapter.message.network_disk

import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.DimensionUtils.toActivity
import com.pelbetro.iworks.mvvm.view.activity.network_disk.NetworkDiskActivity

/**
 * Opens the network-disk screen from the row's activity; the adapter and position are held but not read in onClick.
 */
internal class NetworkDiskClickListener(private val itemView: View, private val adapter: NetworkDiskAdapter, private val position: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Throws if the row is not shown in an activity.
        NetworkDiskActivity.NetworkDiskNavigator.start(toActivity<AppCompatActivity>(itemView.context)!!)
    }
}
