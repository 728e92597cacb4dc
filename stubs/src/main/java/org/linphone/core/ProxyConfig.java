// Stand-in for the Linphone SDK (org.linphone.core), a VoIP engine that no registry serves here: no audio, no network.
package org.linphone.core;

public class ProxyConfig {
    Address identityAddress;
    String serverAddr;
    boolean registerEnabled;
    RegistrationState state;

    public void setIdentityAddress(Address identityAddress) {
        this.identityAddress = identityAddress;
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    public RegistrationState getState() {
        return state;
    }
}
