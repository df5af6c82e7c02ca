package com.ss.bluetooth.sscore.connection;

/**
 * 连接认证策略抽象。NONE 表示无需认证。
 */
public interface ConnectionAuthenticator {
    /**
     * 对指定连接尝试发起认证 challenge 下发。无需认证时本方法为空操作。
     */
    void issueChallenge(ConnectionAttempt attempt);

    /**
     * 认证不要求时的空操作策略。
     */
    ConnectionAuthenticator NONE = (ConnectionAttempt attempt) -> { /* no auth */ };
}
