/*
 * Sends commands to the device one at a time on a single HandlerThread. addCommand appends to a
 * queue and messages the worker. The worker's handler peeks the queue head as currentCMD and posts
 * the work runnable. That runnable sends the command and reschedules itself until replyCMD reports
 * a matching answer or the retry limit is reached. The head stays in the queue while it is in
 * flight and is polled only when a NEXT_CMD message arrives. Queue and state changes are guarded
 * by this object's monitor, and init must run before addCommand or replyCMD, which otherwise log
 * and return.
 */
package com.ss.bluetooth.sscore.command;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.config.BluetoothConfig;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.ssenum.cmd.SendCmd;

import java.util.LinkedList;
import java.util.Queue;

public class ThreadForSend {
    private static final String TAG = "ThreadForSend";

    // 消息常量
    private static final int MSG_WHAT_ADD_CMD = 1001;
    /**
     * ADD_CMD starts a send only when the sender is idle; NEXT_CMD first polls the finished head
     * and then starts whatever is next.
     */
    private static final int MSG_WHAT_NEXT_CMD = 2002;

    // 最大重试次数
    private static final int MAX_RESEND_ATTEMPTS = 3;

    // 默认重试间隔
    private static final long DEFAULT_SECOND = 1500;

    private Handler mHandler;
    private HandlerThread workThread;
    /**
     * Starts true so the first ADD_CMD dispatches; it turns false when a command is started and
     * back to true only when the handler finds the queue empty.
     */
    private boolean isStopSendCMD = true;
    /**
     * Its head is the command being sent, so the size reported in logs includes that in-flight
     * command.
     */
    private Queue<Command> commandQueue;
    /**
     * The same object as the queue head while sending; it is nulled when a reply matches or a
     * send-only command completes, which makes a pending run of work return early.
     */
    private Command currentCMD;

    public void init() {
        workThread = new HandlerThread("CMD");
        workThread.start();
        commandQueue = new LinkedList<>();

        // The handler is bound to the worker's looper, so handleMessage and every run of work
        // execute on that one thread.
        mHandler = new Handler(workThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Takes the same monitor as the synchronized methods, so addCommand or replyCMD
                // cannot change the queue or flags mid-decision.
                synchronized (ThreadForSend.this) {
                    int what = msg.what;

                    if (what == MSG_WHAT_NEXT_CMD) {
                        // Removes the head that just finished (answered, completed or timed out)
                        // before the next head is chosen below.
                        commandQueue.poll();
                    }

                    // While a command is in flight, a new arrival just waits in the queue and is
                    // picked up by the NEXT_CMD that follows the current one; e.g. a command added
                    // during the 500 ms pause after a seven-day sync is started by that delayed
                    // message.
                    if (what == MSG_WHAT_ADD_CMD && !isStopSendCMD) {
                        return;
                    }

                    if (!commandQueue.isEmpty()) {
                        // peek, not poll: the command stays at the head until NEXT_CMD removes it.
                        currentCMD = commandQueue.peek();

                        // 在HandlerThread中检查并发送
                        if (mHandler != null) {
                            mHandler.post(work);
                        }

                        isStopSendCMD = false;
                    } else {
                        isStopSendCMD = true;
                    }
                }
            }
        };
    }

    /**
     * 添加指令到队列 - 允许多条指令加入队列等待发送
     */
    public synchronized void addCommand(Command cmd) {
        // 检查Handler是否已销毁
        if (!isHandlerAlive()) {
            EventCenter.log("Handler 已销毁，无法添加指令");
            return;
        }

        String formattedTime = String.valueOf(System.currentTimeMillis());
        // Commands are accepted even while another is in flight and are sent in the order added.
        commandQueue.add(cmd);
        EventCenter.log("[" + formattedTime + "] 指令入队:" + cmd.getCmd() + " 队列大小:" + commandQueue.size() + " 当前发送状态:" + (isStopSendCMD ? "空闲" : "忙碌"));

        // 如果当前没有发送，立即开始发送
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_WHAT_ADD_CMD);
        }
    }

    /**
     * 供外部操作的方法，剔除当前发送项，进入下一条发送
     */
    public synchronized void replyCMD(SendCmd cmd) {
        // 检查Handler是否已销毁
        if (!isHandlerAlive()) {
            EventCenter.log("Handler 已销毁，无法处理回复");
            return;
        }

        // A reply that arrives with nothing in flight, or after currentCMD was cleared, is
        // ignored.
        if (currentCMD == null) {
            return;
        }

        // Compared by enum identity with the command in flight; replies for any other command are
        // dropped.
        boolean isMatchCmd = currentCMD.getCmd() == cmd;

        // 特殊处理：D_BF_USER_SYNC_DEL可以被D_BF_USER_SYNC_ADD回复
        if (!isMatchCmd && currentCMD.getCmd() == SendCmd.D_BF_USER_SYNC_DEL) {
            // A pending D_BF_USER_SYNC_DEL also counts as answered by a D_BF_USER_SYNC_ADD reply.
            isMatchCmd = (cmd == SendCmd.D_BF_USER_SYNC_ADD);
        }

        if (isMatchCmd) {
            String formattedTime = String.valueOf(System.currentTimeMillis());
            long costTime = System.currentTimeMillis() - currentCMD.getTimestamp();


            EventCenter.log("[" + formattedTime + "] 收到响应:" + cmd + " 指令耗时:" + costTime + "ms 重试次数:" + currentCMD.getResendAttempts());
            currentCMD.setReplyReceived(true);
            currentCMD = null;

            // 发送下一个指令
            if (mHandler != null) {
                // Removes the scheduled retry first, so the answered command is not resent before
                // NEXT_CMD moves on.
                mHandler.removeCallbacks(work);
                mHandler.sendEmptyMessage(MSG_WHAT_NEXT_CMD);
            }
        }
    }

    /**
     * 检查Handler是否存活
     */
    private boolean isHandlerAlive() {
        // False before init and after destroy, since destroy nulls both fields.
        return workThread != null && workThread.isAlive() && mHandler != null;
    }

    private Runnable work = new Runnable() {
        @Override
        public void run() {
            // 在HandlerThread中执行，直接调用同步方法
            doSendCMD();
        }
    };

    /**
     * 执行发送指令的核心逻辑
     */
    private synchronized void doSendCMD() {
        // 检查Handler是否已销毁
        if (!isHandlerAlive()) {
            EventCenter.log("Handler 已销毁，无法发送命令");
            return;
        }

        if (currentCMD == null) {
            return;
        }

        // If a command starts with 0 attempts, the runs at 0, 1 and 2 each send it, and the fourth
        // run, at 3, takes the timeout branch after the last interval, so there are at most three
        // sends.
        if (!currentCMD.isReplyReceived() && currentCMD.getResendAttempts() < MAX_RESEND_ATTEMPTS) {
            boolean sendSuccess = sendCommand(currentCMD);
            // Counted even when sendCommand returned false, so failed sends use up attempts too.
            currentCMD.incrementResendAttempts();

            // D_BF_SYNC_SEVEN_DAY_DATA: 发送成功后立即回调成功
            if (currentCMD.getCmd() == SendCmd.D_BF_SYNC_SEVEN_DAY_DATA && sendSuccess) {
                EventCenter.log("[" + System.currentTimeMillis() + "] D_BF_SYNC_SEVEN_DAY_DATA发送成功即完成，耗时:" + (System.currentTimeMillis() - currentCMD.getTimestamp()) + "ms 重试次数:" + currentCMD.getResendAttempts());

                triggerSuccessCallback(currentCMD);


                currentCMD = null;

                // 发送下一个指令
                if (mHandler != null) {
                    mHandler.removeCallbacks(work);
                    // The next command starts only after a 500 ms delay.
                    mHandler.sendEmptyMessageDelayed(MSG_WHAT_NEXT_CMD, 500);
                }
                return;
            }

            // 计算智能间隔
            long interval = getSmartRetryInterval(currentCMD);


            // 安排下次重试 - 在HandlerThread中延迟执行
            if (mHandler != null) {
                mHandler.postDelayed(work, interval);
            }
        } else {
            // Reached once the limit is hit or the reply flag is set; NEXT_CMD then drops the head
            // either way.
            cmdTimeOutCallback();

            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_WHAT_NEXT_CMD);

            }
        }
    }


    /**
     * 发送指令到设备
     *
     * @param command 要发送的指令
     * @return 发送是否成功
     */
    private boolean sendCommand(Command command) {
        String formattedTime = String.valueOf(System.currentTimeMillis());
        // hashCode tells apart repeated commands of the same type in the log.
        EventCenter.log(new StringBuilder().append("[").append(formattedTime).append("] 下发指令:").append(command.getCmd()).append(command.hashCode()) // 指令ID
                .append(" 当前次数：").append(command.getResendAttempts()).append(" 队列大小：").append(commandQueue.size()).toString());

        // The result only steers the seven-day case; retries are scheduled whether it is true or
        // false.
        return SdkPresenter.getInstance().doSend(command);
    }

    /**
     * 在设备特定指令发送后立即触发成功回调
     *
     * @param cmd 需要立即回调成功的指令
     */
    private void triggerSuccessCallback(Command cmd) {
        // 获取所有操作

        for (ScaleOperation operation : SdkPresenter.getInstance().getContext().getOperationList()) {

            // Every registered operation holding a callback for this SendCmd gets SUCCESS with
            // response data 1.
            ICallback cb = operation.getCommandTypeCallback(cmd.getCmd());
            if (cb != null) {
                XsBaseData data = new XsBaseData<>();
                data.setCode(SSdkCode.SUCCESS.getCode());
                data.setResponseData(1);
                cb.onCall(data);
                EventCenter.log(new StringBuilder().append("[").append(System.currentTimeMillis()).append("] ").append(cmd.getCmd()).append(" 成功回调已触发").toString());
            }
        }
    }

    private void cmdTimeOutCallback() {
        // Callbacks fire only when the count equals MAX_RESEND_ATTEMPTS exactly; each operation's
        // callback for this SendCmd and then the command's own callback receive
        // DEVICE_OPERATION_TIMEOUT with no response data.
        if (currentCMD.getResendAttempts() == MAX_RESEND_ATTEMPTS) {
            for (ScaleOperation operation : SdkPresenter.getInstance().getContext().getOperationList()) {

                ICallback cb = operation.getCommandTypeCallback(currentCMD.getCmd());
                XsBaseData data = new XsBaseData<>();
                data.setCode(SSdkCode.DEVICE_OPERATION_TIMEOUT.getCode());
                if (cb != null) {
                    cb.onCall(data);
                }
            }
            if (currentCMD.getCallback() != null) {
                XsBaseData data = new XsBaseData<>();
                data.setCode(SSdkCode.DEVICE_OPERATION_TIMEOUT.getCode());
                currentCMD.getCallback().onCall(data);
            }
        }
    }

    /**
     * 获取智能重试间隔
     *
     * @param command 指令
     * @return 重试间隔（毫秒）
     */
    private long getSmartRetryInterval(Command command) {

        String cmdName = command.getCmd().name();
        int attempts = command.getResendAttempts();


        // 基础间隔从配置获取
        long baseInterval = BluetoothConfig.getResendIntervalForCommand(cmdName);
        // 随重试次数增加间隔
        long interval = baseInterval + (attempts * 200);

        // 没收到回复的时候 间隔1秒，最多发3次。
        if ("D_BF_USER_SYNC_ADD".equals(cmdName)) {
            // Capped at 1000 ms; with the same 800 base the waits become 1000, 1000 and 1000.
            return Math.min(interval, 1000);
        }
        return interval;
    }


    /**
     * 停止处理线程并移除待处理的消息
     */
    public void destroy() {
        if (mHandler != null) {
            // Drops every pending retry and message so nothing dispatches after destroy; nulling
            // mHandler makes the other methods log and return.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (workThread != null) {
            // The thread's looper stops once messages already due are processed.
            workThread.quitSafely();
            workThread = null;
        }

        // 重置状态
        isStopSendCMD = true;
    }

    /**
     * 暂停队列处理 - 当发现并发冲突时使用
     */
    private void pauseQueue() {
        if (mHandler != null) {
            mHandler.removeCallbacks(work);
            EventCenter.log("队列已暂停，避免并发冲突");
        }
    }

    /**
     * 恢复队列处理
     */
    private void resumeQueue() {
        if (mHandler != null) {
            mHandler.postDelayed(work, 200); // 稍微延迟启动
            EventCenter.log("队列已恢复");
        }
    }
}
