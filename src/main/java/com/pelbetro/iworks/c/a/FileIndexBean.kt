/*
 * Pairs a FileBean with an index; total is kept private and unread here.
 */
package com.pelbetro.iworks.c.a

import com.pelbetro.iworks.bean.network_disk.FileBean

class FileIndexBean(val file: FileBean, val index: Int, private val total: Int)
