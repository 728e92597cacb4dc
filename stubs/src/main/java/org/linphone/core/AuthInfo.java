// Stand-in for the Linphone SDK (org.linphone.core), a VoIP engine that no registry serves here: no audio, no network.
package org.linphone.core;

public class AuthInfo {
    final String username;

    AuthInfo(String username) {
        this.username = username;
    }
}
