/*
 * Exercises CommandManager through the log lines EventCenter emits. Each send is counted by
 * matching the command name in the message callback, and waitFor polls because the manager works
 * on its own thread. One test leaves a command unanswered and expects four sends before a
 * DEVICE_OPERATION_TIMEOUT result reaches the callback on a TapOperation. The other expects a
 * reply to release the next queued command and stop resends. Setup and teardown reset the message
 * callback and the shared operation list so tests do not leak into each other.
 */
package com.ss.bluetooth.sscore.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.sscore.operation.TapOperation;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.ssenum.cmd.SendCmd;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The command queue on its "CMD" thread: one command in flight, resends, replies, timeout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommandManagerTest {
    /**
     * A CopyOnWriteArrayList, because the manager's thread appends log lines while the test thread
     * streams over them.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private CommandManager manager;

    @Before
    public void setUp() {
        EventCenter.setMsgCallback(log::add);
        manager = new CommandManager();
    }

    @After
    public void tearDown() {
        manager.release();
        EventCenter.clearMsgCallback();
        SdkPresenter.getInstance().getContext().getOperationList().clear();
    }

    private long sends(SendCmd cmd) {
        return log.stream().filter(l -> l.contains("下发指令:" + cmd.name())).count();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times at 10 ms, about three seconds, and then the assert fails if the
        // condition is still false.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Robolectric's clock drives the delayed resends on the "CMD" looper too. */
    private static void advance(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The real sleep gives the CMD thread time to act on messages that the advanced clock made
        // due.
        Thread.sleep(50);
    }

    @Test
    public void unansweredCommandIsResentThreeTimesThenTimesOut() throws Exception {
        BlockingQueue<XsBaseData> results = new LinkedBlockingQueue<>();
        ScaleOperation op = new TapOperation();
        op.putCmd(SendCmd.D_BF_USER_SYNC_ADD, d -> results.add((XsBaseData) d));
        SdkPresenter.getInstance().getContext().getOperationList().add(op);

        manager.addCommand(new Command(SendCmd.D_BF_USER_SYNC_ADD, "{}"));
        waitFor(() -> sends(SendCmd.D_BF_USER_SYNC_ADD) == 1);
        // At most 20 steps of 500 ms, ten seconds of clock, stopping as soon as the timeout result
        // has arrived.
        for (int i = 0; i < 20 && results.isEmpty(); i++) {
            advance(500);
        }
        XsBaseData data = results.poll(1, TimeUnit.SECONDS);
        assertNotNull(data);
        assertEquals(SSdkCode.DEVICE_OPERATION_TIMEOUT.getCode(), data.getCode());
        assertEquals(4, sends(SendCmd.D_BF_USER_SYNC_ADD));
    }

    @Test
    public void replyEndsResendsAndStartsNextQueuedCommand() throws Exception {
        manager.addCommand(CommandUtils.delUser(1));
        manager.addCommand(CommandUtils.zeroClearing());
        waitFor(() -> sends(SendCmd.D_BF_USER_SYNC_DEL) == 1);
        assertEquals(0, sends(SendCmd.D_KC_ZERO));

        // 删除用户由添加用户的回执应答
        manager.receiveReply(SendCmd.D_BF_USER_SYNC_ADD);
        waitFor(() -> sends(SendCmd.D_KC_ZERO) == 1);
        // Advancing the clock 1200 ms gives any pending resend of the delete a chance to fire; the
        // count staying at 1 shows the reply cancelled it.
        advance(1200);
        assertEquals(1, sends(SendCmd.D_BF_USER_SYNC_DEL));
    }
}
