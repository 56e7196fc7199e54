package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken

//检查手机号有没有注册过。
class MobileCheckTypeToken : TypeToken<Int>()
