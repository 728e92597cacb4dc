// Stand-in for the Linphone SDK (org.linphone.core), a VoIP engine that no registry serves here: no audio, no network.
package org.linphone.core;

public class ErrorInfo {
    private final int protocolCode;

    ErrorInfo(int protocolCode) {
        this.protocolCode = protocolCode;
    }

    /** The SIP status code, 0 when there was no error. */
    public int getProtocolCode() {
        return protocolCode;
    }
}
