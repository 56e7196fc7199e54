package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.network_disk.FileIsExistBean

//判断文件是否存在
class FileExistTypeToken : TypeToken<FileIsExistBean>()
