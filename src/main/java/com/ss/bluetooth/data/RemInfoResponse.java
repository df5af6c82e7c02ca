/*
 * Reply to a RemInfoData exchange, holding a state, the user pin, the record type and the total
 * and current counts. Success is decided only by state equal to 1, and isSuccess,
 * getResultDescription and toString all apply that same test. A state of 0, 2 or any other value
 * reads as failure, including the 0 left by the no-argument constructor.
 */
package com.ss.bluetooth.data;

// 表示RemInfoData传递后的响应数据
public class RemInfoResponse {

    // 成功，失败
    private int state;

    // 用户标识
    private int pin;

    // 记录类型，0-询问，1-同步
    private int type;

    // 总记录数
    private int total;

    // 当前记录数
    private int current;

    public RemInfoResponse() {
    }

    /**
     * The argument order is state, pin, type, total, current. This puts pin before type, the
     * reverse of the RemInfoData constructor, so calls must not be copied across between the two
     * classes.
     */
    public RemInfoResponse(int state, int pin, int type, int total, int current) {
        this.state = state;
        this.pin = pin;
        this.type = type;
        this.total = total;
        this.current = current;
    }

    public int getCurrent() {
        return current;
    }

    public int getPin() {
        return pin;
    }

    public String getResultDescription(){
        return state == 1 ? "成功" : "失败";
    }

    public int getState() {
        return state;
    }

    public int getTotal() {
        return total;
    }

    public int getType() {
        return type;
    }

    public boolean isSuccess(){
        return state == 1;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "RemInfoResponse{" +
                "state=" + state +
                " (" + getResultDescription() + ")" +
                ", pin=" + pin +
                ", type=" + type +
                ", total=" + total +
                ", current=" + current +
                '}';
    }
}
