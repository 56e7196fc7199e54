/*
 * Serializable pair of one question and its answer, both nullable text.
 */
package com.pelbetro.iworks.bean.product

import java.io.Serializable

data class ProductContentQuestionBean(
        var question: String? = null,//问题
        var answer: String? = null//解答
) : Serializable
