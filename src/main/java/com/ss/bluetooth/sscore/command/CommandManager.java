/*
 * Hands commands to one ThreadForSend that it starts on construction. addCommand queues a command,
 * receiveReply passes the replied SendCmd on, and release destroys the thread. Adding a command
 * after release starts a new thread.
 */
package com.ss.bluetooth.sscore.command;

import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.ssenum.cmd.SendCmd;

public class CommandManager {
    private ThreadForSend threadForSend;

    public CommandManager() {
        threadForSend = new ThreadForSend();
        threadForSend.init();
    }

    private void cancelResendTask(Command command) {
        command.setReplyReceived(true);
    }

    private void sendCommand(Command command) {
        // Command keeps Object.hashCode, so this number tells apart two commands of the same type
        // in the log.
        String action = "下发指令:" +
                command.getCmd() +
                command.hashCode() +
                " 当前次数：" +
                command.getResendAttempts();
        EventCenter.log(action);
        SdkPresenter.getInstance().doSend(command);
    }

    public void addCommand(Command command) {
        if (threadForSend == null) {
            threadForSend = new ThreadForSend();
            threadForSend.init();
        }
        threadForSend.addCommand(command);
    }

    public void receiveReply(SendCmd cmd) {
        if (threadForSend != null) {
            // A reply that arrives after release is only logged.
            threadForSend.replyCMD(cmd);
        }
        EventCenter.log("receiveReply SendCmd:" + cmd.name());
    }

    public void release() {
        if (threadForSend != null) {
            threadForSend.destroy();
            threadForSend = null;
        }
    }
}
