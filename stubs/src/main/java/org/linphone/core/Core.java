// Stand-in for the Linphone SDK (org.linphone.core), a VoIP engine that no registry serves here: no audio, no network.
// Registration succeeds for an account (identity user with credentials) at a server and fails otherwise; calls are
// advanced by iterate(), which the app drives on a timer.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class Core {
    private final List<CoreListenerStub> listeners = new ArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private ProxyConfig defaultProxyConfig;
    private boolean micEnabled = true;

    Core() {
    }

    public void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    public void addAuthInfo(AuthInfo info) {
        authInfos.add(info);
    }

    public ProxyConfig createProxyConfig() {
        return new ProxyConfig();
    }

    public void addProxyConfig(ProxyConfig cfg) {
        proxyConfigs.add(cfg);
        if (cfg.registerEnabled) setRegistrationState(cfg, RegistrationState.Progress, "Registration in progress");
    }

    public void setDefaultProxyConfig(ProxyConfig cfg) {
        defaultProxyConfig = cfg;
    }

    /** Completes a bare number with the default account's domain. */
    public Address interpretUrl(String url) {
        if (url.startsWith("sip:")) return Factory.instance().createAddress(url);
        return new Address(url, defaultProxyConfig == null ? null : defaultProxyConfig.identityAddress.getDomain());
    }

    /**
     * The call argument is ignored and the params carry only a record file, unlike Linphone, which
     * fills them from the core's settings or the given call.
     */
    public CallParams createCallParams(Call call) {
        return new CallParams();
    }

    /** The call starts in OutgoingInit; it can only be placed through a registered default account. */
    public Call inviteAddressWithParams(Address address, CallParams params) {
        boolean placeable = address != null && address.getDomain() != null && defaultProxyConfig != null
                && defaultProxyConfig.state == RegistrationState.Ok;
        Call call = new Call(this, address, params, placeable);
        calls.add(call);
        notifyCallState(call, Call.State.OutgoingInit, "Starting outgoing call");
        return call;
    }

    public Call getCurrentCall() {
        for (Call call : calls) {
            if (call.getState() != Call.State.End && call.getState() != Call.State.Error) return call;
        }
        return null;
    }

    public int getCallsNb() {
        return calls.size();
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public void enableMic(boolean enable) {
        micEnabled = enable;
    }

    public boolean micEnabled() {
        return micEnabled;
    }

    public void iterate() {
        for (ProxyConfig cfg : new ArrayList<>(proxyConfigs)) {
            if (cfg.state != RegistrationState.Progress) continue;
            if (hasAccount(cfg)) setRegistrationState(cfg, RegistrationState.Ok, "Registration successful");
            else setRegistrationState(cfg, RegistrationState.Failed, "Registration failed: no account or server");
        }
        for (Call call : new ArrayList<>(calls)) call.iterate();
    }

    /**
     * Only the username is matched: no password is checked and the server is never contacted.
     */
    private boolean hasAccount(ProxyConfig cfg) {
        if (cfg.identityAddress == null || cfg.serverAddr == null || cfg.serverAddr.isEmpty()) return false;
        String user = cfg.identityAddress.getUsername();
        for (AuthInfo info : authInfos) {
            if (!user.isEmpty() && user.equals(info.username)) return true;
        }
        return false;
    }

    private void setRegistrationState(ProxyConfig cfg, RegistrationState state, String message) {
        cfg.state = state;
        for (CoreListenerStub l : new ArrayList<>(listeners)) l.onRegistrationStateChanged(this, cfg, state, message);
    }

    void notifyCallState(Call call, Call.State state, String message) {
        if (state == Call.State.Released) calls.remove(call);
        for (CoreListenerStub l : new ArrayList<>(listeners)) l.onCallStateChanged(this, call, state, message);
    }
}
