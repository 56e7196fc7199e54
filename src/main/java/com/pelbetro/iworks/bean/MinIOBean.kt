package com.pelbetro.iworks.bean

import java.io.Serializable

/**
 * One stored object of the MinIO object storage. CommonViewModel only declares a list of them;
 * no field is read anywhere.
 */
class MinIOBean : Serializable
