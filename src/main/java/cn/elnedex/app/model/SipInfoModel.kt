/*
 * Immutable record of an ip, port, account and pass, all held as strings.
 */
package cn.elnedex.app.model

data class SipInfoModel (val ip: String, val port: String, val account: String, val pass: String)
