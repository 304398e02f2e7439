package com.syrerio.dsm.adminapi.logging;

/**
 * The groups the API logs under; each group has one java.util.logging Logger,
 * named "com.syrerio.dsm.adminapi." followed by the group's name.
 */
public enum APILogGroups {
    /** The API's own classes: result handlers and communications. */
    API
}
