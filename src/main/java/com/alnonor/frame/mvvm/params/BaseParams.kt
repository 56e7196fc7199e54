package com.alnonor.frame.mvvm.params

import com.alnonor.frame.mvvm.model.BaseModel
import com.google.gson.JsonObject

/**
 * Model of a request class: each subclass says which fields every request body starts from.
 */
abstract class BaseParams : BaseModel() {
    /**
     * Return a new object on each call if callers add fields to it.
     */
    abstract fun buildParams(): JsonObject
}
