package com.syrerio.dsm.adminapi.session;

/**
 * The version of the server a session talks to.
 */
public class ServerInfo {
    private final int _servVersion;
    private final int _servRelease;
    private final int _servLevel;
    private final int _servSubLevel;

    /**
     * @param servVersion the server's version
     * @param servRelease the server's release
     * @param servLevel the server's level
     * @param servSubLevel the server's sublevel
     */
    public ServerInfo(int servVersion, int servRelease, int servLevel, int servSubLevel) {
        _servVersion = servVersion;
        _servRelease = servRelease;
        _servLevel = servLevel;
        _servSubLevel = servSubLevel;
    }

    /** @return the server's version */
    public int getServVersion() {
        return _servVersion;
    }

    /** @return the server's release */
    public int getServRelease() {
        return _servRelease;
    }

    /** @return the server's level */
    public int getServLevel() {
        return _servLevel;
    }

    /** @return the server's sublevel */
    public int getServSubLevel() {
        return _servSubLevel;
    }
}
