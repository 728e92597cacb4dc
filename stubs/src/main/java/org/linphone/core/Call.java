// Stand-in for the Linphone SDK (org.linphone.core), a VoIP engine that no registry serves here: no audio, no network.
// An outgoing call goes OutgoingInit, OutgoingProgress, then after ANSWER_MS Connected (or Error 480 when it cannot be
// placed); terminate() gives End; End and Error are followed by Released. Times follow SystemClock.elapsedRealtime().
package org.linphone.core;

import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class Call {
    public enum State {
        OutgoingInit, OutgoingProgress, OutgoingEarlyMedia, Connected, Error, End, Released
    }

    static final long ANSWER_MS = 1000;

    private final Core core;
    private final Address remoteAddress;
    private final CallParams params;
    private final boolean placeable;
    private State state = State.OutgoingInit;
    private long since = SystemClock.elapsedRealtime();
    private long connectedAt;
    private long endedAt;
    private ErrorInfo errorInfo = new ErrorInfo(0);

    Call(Core core, Address remoteAddress, CallParams params, boolean placeable) {
        this.core = core;
        this.remoteAddress = remoteAddress;
        this.params = params;
        this.placeable = placeable;
    }

    public State getState() {
        return state;
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public CallParams getParams() {
        return params;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /** Seconds since the call connected, frozen when it ends. */
    public int getDuration() {
        if (connectedAt == 0) return 0;
        return (int) (((endedAt != 0 ? endedAt : SystemClock.elapsedRealtime()) - connectedAt) / 1000);
    }

    public void terminate() {
        if (state == State.End || state == State.Error || state == State.Released) return;
        endedAt = SystemClock.elapsedRealtime();
        setState(State.End, "Call terminated");
    }

    void iterate() {
        long now = SystemClock.elapsedRealtime();
        switch (state) {
            case OutgoingInit:
                setState(State.OutgoingProgress, "Call in progress");
                break;
            case OutgoingProgress:
                // The far end is taken to answer once ANSWER_MS has passed, where Linphone waits
                // for the remote side.
                if (now - since < ANSWER_MS) break;
                if (!placeable) {
                    errorInfo = new ErrorInfo(480);
                    setState(State.Error, "Temporarily Unavailable");
                    break;
                }
                connectedAt = now;
                leaveRecordFile();
                setState(State.Connected, "Connected");
                break;
            case End:
            case Error:
                setState(State.Released, "Call released");
                break;
            default:
                break;
        }
    }

    private void leaveRecordFile() {
        // Only an empty file is created, with no audio in it.
        if (params == null || params.getRecordFile() == null) return;
        File file = new File(params.getRecordFile());
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write record file " + file, e);
        }
    }

    private void setState(State state, String message) {
        this.state = state;
        since = SystemClock.elapsedRealtime();
        core.notifyCallState(this, state, message);
    }
}
