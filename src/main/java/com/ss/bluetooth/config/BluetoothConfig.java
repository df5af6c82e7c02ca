/*
 * Holds fixed resend settings for Bluetooth commands: a base interval of 1500 ms with three
 * attempts, and a per-command interval chosen by substring matches on the command name. The
 * CmdLevel enum pairs each level with a timeout and a retry count. Every value is a compile-time
 * constant, so the getters only return them and nothing can be changed at run time.
 */
package com.ss.bluetooth.config;

/**
 * 蓝牙配置类
 */
public class BluetoothConfig {
    
    /**
     * 重发蓝牙命令的间隔时间（毫秒）
     */
    public static final long RESEND_INTERVAL_MS = 1500;
    
    /**
     * 最大重发次数
     */
    public static final int MAX_RESEND_ATTEMPTS = 3;
    
    /**
     * 是否启用详细日志
     */
    public static final boolean ENABLE_DETAILED_LOGGING = false;
    
    /**
     * 根据命令类型获取适当的重发间隔
     * 
     * @param command 命令标识
     * @return 适当的重发间隔时间(毫秒)
     */
    public static long getResendIntervalForCommand(String command) {
        // A null command gets the base interval. Matching is case-sensitive, and the sync test
        // runs before the control test. For example, "D_BF_USER_SYNC" gives 800, "CTRL_SYNC" gives
        // 800 rather than 1000, "CTRL_ON" gives 1000 and "PING" gives 1500.
        if (command == null) return RESEND_INTERVAL_MS;
        
        // 用户同步命令使用较短间隔
        if (command.startsWith("D_BF_USER_SYNC") || 
            command.startsWith("SYNC") || 
            command.contains("SYNC")) {
            return SYNC_COMMAND_INTERVAL;
        }
        
        // 控制命令使用中等间隔
        if (command.startsWith("CTRL_") || 
            command.startsWith("CONTROL") || 
            command.contains("CONTROL")) {
            return CONTROL_COMMAND_INTERVAL;
        }
        
        // 默认间隔
        return DEFAULT_COMMAND_INTERVAL;
    }
    
    // 默认命令重发间隔
    private static final long DEFAULT_COMMAND_INTERVAL = 1500;
    
    // 同步命令重发间隔（较短）
    private static final long SYNC_COMMAND_INTERVAL = 800;
    
    // 控制命令重发间隔（中等）
    private static final long CONTROL_COMMAND_INTERVAL = 1000;
    
    /**
     * 获取默认的命令重发间隔
     * 
     * @return 默认重发间隔时间(毫秒)
     */
    public static long getDefaultResendInterval() {
        return DEFAULT_COMMAND_INTERVAL;
    }
    
    /**
     * 获取最大重发尝试次数
     * 
     * @return 最大重发次数
     */
    public static int getMaxResendAttempts() {
        return MAX_RESEND_ATTEMPTS;
    }
    
    /**
     * 是否启用详细日志
     * 
     * @return 是否启用详细日志
     */
    public static boolean isDetailedLoggingEnabled() {
        return ENABLE_DETAILED_LOGGING;
    }
    /**
     * 命令等级：仅发送 / 无超时 / 等待应答（超时重发）
     */
    public enum CmdLevel {
        /**
         * SEND_ONLY and NO_TIMEOUT both carry 0 ms and 0 retries. Only ACK takes the base interval
         * of 1500 ms and the limit of three attempts.
         */
        SEND_ONLY(0, 0), NO_TIMEOUT(0, 0), ACK(RESEND_INTERVAL_MS, MAX_RESEND_ATTEMPTS);

        public final long timeoutMs;
        public final int maxRetry;

        CmdLevel(long timeoutMs, int maxRetry) {
            this.timeoutMs = timeoutMs;
            this.maxRetry = maxRetry;
        }
    }
}
