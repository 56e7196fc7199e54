package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.user.UserInfoBean

//登陆成功返回用户个人信息
class PasswordUserInfoTypeToken : TypeToken<UserInfoBean>()
