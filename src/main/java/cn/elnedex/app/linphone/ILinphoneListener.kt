package cn.elnedex.app.linphone

import org.linphone.core.Call
import org.linphone.core.Core
import org.linphone.core.ProxyConfig
import org.linphone.core.RegistrationState

/**
 * Core events that LinphoneService forwards on the main thread.
 */
interface ILinphoneListener {
    fun onCallStateChanged(core: Core, call: Call, state: Call.State, message: String)
    fun onRegistrationStateChanged(core: Core, cfg: ProxyConfig, state: RegistrationState, message: String)
}
