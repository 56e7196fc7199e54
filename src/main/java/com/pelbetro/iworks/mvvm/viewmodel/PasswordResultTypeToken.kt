package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken

//登陆失败返回错误码
class PasswordResultTypeToken : TypeToken<Int>()
