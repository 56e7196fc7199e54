/*
 * Gson type token reading a payload as Int for login's check against 1.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken

class PasswordLoginResultTypeToken : TypeToken<Int>()
