/*
 * Serializable contact record: phone, name, company, integer call status, category, addtime, and
 * remark.
 */
package cn.elnedex.app.model

import java.io.Serializable

data class SourceModel(val id: Int, var contact_tel: String, var contact_name: String, var contact_company: String, var call_status: Int, var category: Int, var addtime: Int, var remark: String) :
    Serializable
