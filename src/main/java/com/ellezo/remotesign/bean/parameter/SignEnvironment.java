package com.ellezo.remotesign.bean.parameter;

/**
 * Which ESB the sign is routed through.
 */
public enum SignEnvironment {
    TEST,
    PRODUCTION
}
