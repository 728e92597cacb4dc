/*
 * Immutable record tying a string id and an integer status to a CallGroupRealm.
 */
package cn.elnedex.app.model

import cn.elnedex.app.realm.CallGroupRealm

data class CallLogStatusModel(
        val id: String,
        val status: Int,
        val callchat: CallGroupRealm
)
