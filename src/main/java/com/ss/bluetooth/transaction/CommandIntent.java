/*
 * Bundles one command for the transaction queue: a name, the completion id that finishes it, its
 * command level, the encoder that builds its bytes, the callback for its result and an optional
 * watchdog. It is immutable and rejects missing parts at construction, so the queue reads it
 * without null checks.
 */
package com.ss.bluetooth.transaction;

import com.ss.bluetooth.config.BluetoothConfig;

public final class CommandIntent<T> {
    private final String commandName;
    private final String completionId;
    private final BluetoothConfig.CmdLevel level;
    private final PayloadEncoder encoder;
    private final TransactionCallback<T> callback;
    private final long watchdogMs;

    public CommandIntent(String commandName,
                         String completionId,
                         BluetoothConfig.CmdLevel level,
                         PayloadEncoder encoder,
                         TransactionCallback<T> callback) {
        // Passes a watchdog of 0, which the queue treats as unset and replaces with another
        // timeout source.
        this(commandName, completionId, level, encoder, callback, 0);
    }

    public CommandIntent(String commandName,
                         String completionId,
                         BluetoothConfig.CmdLevel level,
                         PayloadEncoder encoder,
                         TransactionCallback<T> callback,
                         long watchdogMs) {
        if (commandName == null
                || completionId == null
                || level == null
                || encoder == null
                || callback == null) {
            throw new IllegalArgumentException("command intent requires command, completion, encoder and callback");
        }
        this.commandName = commandName;
        this.completionId = completionId;
        this.level = level;
        this.encoder = encoder;
        this.callback = callback;
        // Negative values clamp to 0, e.g. -500 becomes 0, the same as unset.
        this.watchdogMs = Math.max(0, watchdogMs);
    }

    public String getCommandName() { return commandName; }
    public String getCompletionId() { return completionId; }
    public BluetoothConfig.CmdLevel getLevel() { return level; }
    public PayloadEncoder getEncoder() { return encoder; }
    public TransactionCallback<T> getCallback() { return callback; }
    public long getWatchdogMs() { return watchdogMs; }
}
