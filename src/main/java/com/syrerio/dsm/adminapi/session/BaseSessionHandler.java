package com.syrerio.dsm.adminapi.session;

/**
 * A session with the server, holding the server's {@link ServerInfo}.
 */
public class BaseSessionHandler {
    /** The server of this session. */
    private final ServerInfo _serverInfo;

    /**
     * @param serverInfo the server of this session
     */
    public BaseSessionHandler(ServerInfo serverInfo) {
        _serverInfo = serverInfo;
    }

    /**
     * @return the server of this session
     */
    public ServerInfo getServerInfo() {
        return _serverInfo;
    }
}
