/*
 * Captures MyAppointmentProductBean as a Gson type token for parsing responses.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.product.MyAppointmentProductBean

internal class MyAppointmentProductTypeToken : TypeToken<MyAppointmentProductBean>() { }
