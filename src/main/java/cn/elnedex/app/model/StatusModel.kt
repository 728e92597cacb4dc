/*
 * Immutable pair of a string id and an integer status value.
 */
package cn.elnedex.app.model

data class StatusModel(val id: String, val status: Int)
