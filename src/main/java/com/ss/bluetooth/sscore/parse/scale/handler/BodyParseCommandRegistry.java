/*
 * Static lookup from received command to the handler that parses it, filled once when the class
 * loads. The map is a plain HashMap, so a later registerHandler for the same command replaces the
 * earlier handler.
 */
package com.ss.bluetooth.sscore.parse.scale.handler;

import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;

import java.util.HashMap;
import java.util.Map;

public class BodyParseCommandRegistry {
    private static final Map<ReceiveCmd, BodyParseHandler> commandHandlers = new HashMap<>();

    // 静态初始化块，注册所有处理器
    static {
        // 注册体重相关处理器
        WeightCommandHandler weightHandler = new WeightCommandHandler();
        // One weight handler instance serves both live and history weight, so any state it keeps
        // is shared between them.
        registerHandler(ReceiveCmd.U_BF_WEIGHT, weightHandler);
        registerHandler(ReceiveCmd.U_BF_WEIGHT_HISTORY, weightHandler);  // 可以复用同一个处理器
        registerHandler(ReceiveCmd.U_BF_SYNC_USER_TARGET, new SyncUserTargetHandler());
        registerHandler(ReceiveCmd.U_BF_FUNCTION_STATE, new FunctionStateHandler());
        registerHandler(ReceiveCmd.U_BF_SUPPORT_FUNCTION, new SupportFunctionHandler());
    }

    public static void registerHandler(ReceiveCmd cmd, BodyParseHandler handler) {
        commandHandlers.put(cmd, handler);
    }

    public static BodyParseHandler getHandler(ReceiveCmd cmd) {
        // Gives null when nothing is registered for cmd.
        return commandHandlers.get(cmd);
    }

    public static ReceiveCmd[] getRegisteredCommands() {
        // Order follows HashMap iteration and is not stable.
        return commandHandlers.keySet().toArray(new ReceiveCmd[0]);
    }

    public static boolean hasHandler(ReceiveCmd cmd) {
        return commandHandlers.containsKey(cmd);
    }
}
