// Stand-in for the Linphone SDK (org.linphone.core), a VoIP engine that no registry serves here: no audio, no network.
package org.linphone.core;

public class Factory {
    private static final Factory instance = new Factory();

    public static Factory instance() {
        return instance;
    }

    public Core createCore(String configPath, String factoryConfigPath, Object context) {
        return new Core();
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new AuthInfo(username);
    }

    /** Parses "sip:user@domain"; null when the text is no such address. */
    public Address createAddress(String address) {
        if (!address.startsWith("sip:") || !address.contains("@")) return null;
        String[] parts = address.substring(4).split("@", 2);
        return new Address(parts[0], parts[1]);
    }
}
