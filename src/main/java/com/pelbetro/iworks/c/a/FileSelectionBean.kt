/*
 * Pairs a FileBean with its index, both read-only after construction.
 */
package com.pelbetro.iworks.c.a

import com.pelbetro.iworks.bean.network_disk.FileBean

class FileSelectionBean(val file: FileBean, val index: Int)
