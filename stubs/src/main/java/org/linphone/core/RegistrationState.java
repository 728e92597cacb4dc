// Stand-in for the Linphone SDK (org.linphone.core), a VoIP engine that no registry serves here: no audio, no network.
package org.linphone.core;

public enum RegistrationState {
    Progress, Ok, Failed
}
