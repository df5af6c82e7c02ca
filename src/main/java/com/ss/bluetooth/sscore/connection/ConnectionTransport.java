package com.ss.bluetooth.sscore.connection;

/**
 * 平台连接适配器。
 */
public interface ConnectionTransport {
    /**
     * 开始连接指定会话。
     */
    void start(ConnectionAttempt attempt);

    /**
     * 关闭指定连接尝试的传输资源。
     */
    void close(ConnectionAttempt attempt);
}
