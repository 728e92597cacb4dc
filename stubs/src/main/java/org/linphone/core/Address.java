// Stand-in for the Linphone SDK (org.linphone.core), a VoIP engine that no registry serves here: no audio, no network.
package org.linphone.core;

public class Address {
    private final String username;
    private final String domain;

    Address(String username, String domain) {
        this.username = username;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }
}
