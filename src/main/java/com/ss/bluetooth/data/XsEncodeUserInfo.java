/*
 * Extends the user record with fields for an encoded form of the user: a flag, a timestamp, a user
 * code, two encode results and an encode version string. All of these are plain mutable state
 * behind getters and setters. A plain user becomes this type through init, which either hands back
 * the same object or builds a new one and fills it by reflection through assignValues.
 */
package com.ss.bluetooth.data;

import java.lang.reflect.Field;

/**
 * 加密用户信息
 */
public class XsEncodeUserInfo extends XsUserInfo {
    //标志
    private int type = 0;
    //时间戳
    private long time;
    //用户code
    private int userCode = 0;
    //加密结果encode
    private int encode;
    //加密版本
    private String encodePro = "";

    //加密结果encode100k
    private int encode100k;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getEncode100k() {
        return encode100k;
    }

    public void setEncode100k(int encode100k) {
        this.encode100k = encode100k;
    }

    public int getUserCode() {
        return userCode;
    }

    public void setUserCode(int userCode) {
        this.userCode = userCode;
    }

    public int getEncode() {
        return encode;
    }

    public String getEncodePro() {
        return encodePro;
    }

    public void setEncodePro(String encodePro) {
        this.encodePro = encodePro;
    }

    public void setEncode(int encode) {
        this.encode = encode;
    }

    /**
     * An argument that already is an XsEncodeUserInfo comes back itself, not a copy, so later
     * setters on the result also change the caller's object. Any other user gets a new instance
     * filled by assignValues. A null user fails the instanceof test and then throws a
     * NullPointerException at source.getClass().
     */
    public static XsEncodeUserInfo init(XsUserInfo user) {
        if (user instanceof XsEncodeUserInfo) {
            return ((XsEncodeUserInfo) user);
        }
        XsEncodeUserInfo data = new XsEncodeUserInfo();
        assignValues(data, user);
        return data;
    }

    /**
     * Copies values by field name. Only fields declared on the source's own runtime class are
     * visited, and each is looked up with getDeclaredField on the target's own class, so inherited
     * fields on either side take no part. A name missing on the target is skipped silently. Any
     * other failure, such as a value whose type does not fit the target field, is printed and the
     * loop moves on, which can leave a partial copy.
     */
    public static void assignValues(Object target, Object source) {
        Class<?> sourceClass = source.getClass();
        Field[] sourceFields = sourceClass.getDeclaredFields();

        for (Field field : sourceFields) {
            field.setAccessible(true);
            try {
                // 获取源对象中的属性值
                Object value = field.get(source);

                try {
                    // 在目标对象中查找相同名称的属性
                    String fieldName = field.getName();
                    Field targetField = field.getDeclaringClass().isInstance(target) ? field : target.getClass().getDeclaredField(fieldName);


                    // 将值设置到目标对象的属性中
                    targetField.setAccessible(true);
                    targetField.set(target, value);
                } catch (NoSuchFieldException e) {
                    // 处理目标对象中找不到相同属性的情况
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        // Only time and encode are added to the parent's text; type, userCode, encodePro and
        // encode100k are not printed.
        String sb = super.toString() +
                "time:" + time +
                " encode" + encode;
        return sb;
    }
}
