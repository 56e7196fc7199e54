package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.network_disk.DiskBean

//网盘文件信息
class DiskTypeToken : TypeToken<DiskBean>()
