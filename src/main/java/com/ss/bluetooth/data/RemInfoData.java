/*
 * Carries one record exchange for a user pin. createQuery builds a type-0 request with all counts
 * and the weight at zero and no list. createSync builds a type-1 result holding the totals, the
 * weight and a list of integers. The full constructor stores the list reference as given, and the
 * setters let any field change afterwards, so the type code is not locked to the factory that
 * built the object.
 */
package com.ss.bluetooth.data;

import java.util.List;

public class RemInfoData {

    // 记录类型，0-询问，1-同步
    private int type;

    // 用户标识
    private int pin;

    // 总记录数
    private int total;

    // 当前记录数
    private int current;

    // 体重
    private float weight;

    /**
     * Null for objects made by createQuery; toString reports the size as 0 in that case instead of
     * failing.
     */
    private List<Integer> list;
    
    // 默认构造函数
    public RemInfoData() {
        // 空构造函数
    }
    
    /**
     * 创建查询请求
     * @param pin 用户标识
     * @return RemInfoData对象
     */
    public static RemInfoData createQuery(int pin) {
        return new RemInfoData(0, pin, 0, 0, 0.0f, null);
    }
    
    /**
     * 创建同步结果
     * @param pin 用户标识
     * @param total 总记录数
     * @param current 当前记录数
     * @param weight 体重
     * @param list 同步结果列表
     * @return RemInfoData对象
     */
    public static RemInfoData createSync(int pin, int total, int current, float weight, List<Integer> list) {
        return new RemInfoData(1, pin, total, current, weight, list);
    }
    
    // 完整构造函数
    public RemInfoData(int type, int pin, int total, int current, float weight, List<Integer> list) {
        this.type = type;
        this.pin = pin;
        this.total = total;
        this.current = current;
        this.weight = weight;
        this.list = list;
    }

    // Getters and Setters
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPin() {
        return pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public List<Integer> getList() {
        return list;
    }

    public void setList(List<Integer> list) {
        this.list = list;
    }

    /**
     * 获取处理后的体重值（*100的形式）
     * 直接乘以100并转换为整数获取体重值
     * @return 整数形式的体重值（如60.20kg返回6020）
     */
    public int getProcessedWeight() {
        // Multiplying by 100 and casting truncates toward zero rather than rounding: 60.257f
        // becomes 6025.7 and then 6025. A weight whose float form lies just below a hundredth
        // loses one unit.
        return (int) (weight * 100);
    }

    @Override
    public String toString() {
        return "RemInfoData{" +
                "type=" + type +
                ", pin=" + pin +
                ", total=" + total +
                ", current=" + current +
                ", weight=" + weight +
                ", list size=" + (list != null ? list.size() : 0) +
                '}';
    }
}
