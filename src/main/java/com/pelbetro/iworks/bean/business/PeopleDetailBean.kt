package com.pelbetro.iworks.bean.business

import java.io.Serializable

/**
 *  Description 人员详情
 */
data class PeopleDetailBean(
        var nickName: String? = null,
        var avatar: String? = null,
        /**  状态名称 */
        var statusName: String? = null,
        /**  状态图标 */
        var statusIcon: String? = null,
        /**  性别名称 */
        var sexName: String? = null,
        /**  手机号 */
        var phone: String? = null,
        /**  所属公司 */
        var company: String? = null,
        /**  备注 */
        var remark: String? = null,
        /**  部门名称 */
        var department: String? = null,
        /**  企业邮箱 */
        var companyMail: String? = null,
        /**  级别 */
        var levelText: String? = null,
        /**  职位 */
        var positionText: String? = null,
        /**  地址 */
        var businessAddress: String? = null

) : Serializable {
}
