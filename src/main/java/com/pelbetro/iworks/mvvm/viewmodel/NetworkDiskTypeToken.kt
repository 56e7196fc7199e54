/*
 * Gson type token that lets Gson parse JSON into NetworkDiskBean.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.message.network_disk.NetworkDiskBean

class NetworkDiskTypeToken : TypeToken<NetworkDiskBean>()
