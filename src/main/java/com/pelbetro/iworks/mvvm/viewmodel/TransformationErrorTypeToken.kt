/*
 * Captures TransformationErrorBean as a Gson type token for parsing error responses.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.clue.TransformationErrorBean

internal class TransformationErrorTypeToken : TypeToken<TransformationErrorBean>() { }
