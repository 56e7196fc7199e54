/*
 * Serializable pair of a key and a url, both nullable and null by default.
 */
package com.pelbetro.iworks.bean

import java.io.Serializable

data class ImageBean(
    var key :String ? = null ,
    var url :String? =null
):Serializable{
}
