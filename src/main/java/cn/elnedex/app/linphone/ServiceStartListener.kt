package cn.elnedex.app.linphone

interface ServiceStartListener {
    fun onServiceReady()
}
