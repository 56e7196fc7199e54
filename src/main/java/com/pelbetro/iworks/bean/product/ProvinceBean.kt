/*
 * Nests regions recursively: each cityList entry is itself a ProvinceBean.
 */
package com.pelbetro.iworks.bean.product

import java.io.Serializable

data class ProvinceBean(var province :String? = null,
                        var cityList : MutableList<ProvinceBean> = mutableListOf()
):Serializable
