/*
 * Holds the scale's maximum user count and its user list, both set at construction; the list is
 * kept as the reference passed in.
 */
package com.ss.bluetooth.data;

import java.util.List;

/**
 * 秤上的用户列表及最大用户数
 */
public class UserBean {
    private final int maxCount;
    private final List<XsUserInfo> users;

    public UserBean(int maxCount, List<XsUserInfo> users) {
        this.maxCount = maxCount;
        this.users = users;
    }

    public int getMaxCount() { return maxCount; }
    public List<XsUserInfo> getUsers() { return users; }
}
