/*
 * Static helpers that read Wi-Fi and network state: DHCP-derived addresses, scan results,
 * connection details, the MAC address, and local IPv4 and IPv6 addresses. Most calls go through
 * getWifiManager, which checks the Wi-Fi-state permission on every call and caches the system
 * WifiManager in a static field. The DHCP and WifiInfo getters mostly read from
 * DataManager.getTyped under numeric keys, while getDhcpInfo and getConnectionInfo query the
 * manager directly. getScanResults runs permission, Wi-Fi and location checks, reports each
 * failure to StatReporter with a code, then filters duplicates and invalid entries and sorts
 * strongest first. Errors are logged and turned into null, -1, "" or an empty list; no exception
 * escapes to callers.
 */
package cn.jiguang.commons.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils;
import cn.jiguang.commons.stat.StatReporter;
import cn.jiguang.commons.log.Logger2;
import cn.jiguang.commons.data.DataManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;

public abstract class WifiUtils {

    /**
     * Filled on the first call that passes the permission check, then reused. It is written
     * without synchronisation.
     */
    private static WifiManager wifiManager;

    /**
     * 获取DHCP信息（直接从系统获取）
     *
     * @return 成功返回DhcpInfo，失败返回null
     */
    @Nullable
    public static DhcpInfo getDhcpInfo() {
        // Reads DHCP data straight from the manager, unlike getDhcpInfoCached, which reads it from
        // DataManager.
        WifiManager manager = getWifiManager();
        if (manager == null) {
            return null;
        }

        try {
            return manager.getDhcpInfo();
        } catch (Exception exp) {
            StringUtils.logFatal(exp, StringUtils.newBuilder("dhcp:err:"), "WifiUtils");
            return null;
        }
    }

    /**
     * 将int类型IP转换为字符串格式（小端序）
     * Android的WiFi信息中IP地址以小端序int存储，需要按字节解析
     */
    public static String intToIpString(int ip) {
        String ipStr = new StringBuilder(15)
                .append(ip & 0xFF).append('.')
                .append((ip >> 8) & 0xFF).append('.')
                .append((ip >> 16) & 0xFF).append('.')
                .append((ip >> 24) & 0xFF)
                .toString();
        // An all-zero address becomes "", so the DHCP getters return "" for an unset field and
        // null only when no DhcpInfo is available.
        return TextUtils.equals(ipStr, "0.0.0.0") ? "" : ipStr;
    }

    /**
     * 过滤扫描结果，去除无效项，同一 BSSID 只保留信号最强的一条
     */
    @NonNull
    private static List filterScanResults(List sourceResults) {
        // Entries keep their first-seen order, with a stronger duplicate taking over its slot.
        // Elements are cast to ScanResult, so any other type throws, and getScanResults catches
        // it.
        List filteredList = new ArrayList<>();
        HashSet seenBSSIDs = new HashSet<>();

        for (Object o : sourceResults) {
            ScanResult result = (ScanResult) o;
            // Null entries and entries without a real SSID or BSSID are skipped. These skipped
            // entries are not added to seenBSSIDs.
            if (result == null) {
                continue;
            }

            // 检查SSID
            if (result.SSID == null
                    || TextUtils.isEmpty(result.SSID)
                    || result.SSID.equals("<unknown ssid>")) {
                continue;
            }

            // 检查BSSID
            if (result.BSSID == null || TextUtils.isEmpty(result.BSSID)) {
                continue;
            }

            // A repeated BSSID is handled here, before the signal and frequency checks. A stronger
            // repeat with a valid signal and frequency replaces the kept entry in the same slot,
            // and any other repeat is dropped.
            if (seenBSSIDs.contains(result.BSSID)) {
                // The search is linear per duplicate. Example: X at -70 is kept; a later X at -60
                // with frequency 2412 replaces it; a later X at -80 is dropped. A replacement
                // needs no -100 lower-bound check, because beating an already-kept level implies
                // at least -99. A first X rejected below for signal or frequency is never
                // recorded, so the next X is judged as new.
                for (int i = 0; i < filteredList.size(); i++) {
                    ScanResult prev = (ScanResult) filteredList.get(i);
                    if (result.BSSID.equals(prev.BSSID)) {
                        if (result.level > prev.level && result.level <= 0 && result.frequency > 0) {
                            filteredList.set(i, result);
                        }
                        break;
                    }
                }
                continue;
            }

            // 检查信号强度
            if (result.level < -100 || result.level > 0) {
                Logger2.debug("WifiUtils", "scan:filter:invalid_signal");
                continue;
            }

            // 检查频率
            if (result.frequency <= 0) {
                Logger2.debug("WifiUtils", "scan:filter:invalid_freq");
                continue;
            }

            filteredList.add(result);
            // The BSSID is recorded only once an entry is actually kept.
            seenBSSIDs.add(result.BSSID);
        }

        return filteredList;
    }

    /**
     * 从DataManager获取DHCP信息
     * 需要ACCESS_WIFI_STATE权限
     *
     * @return 成功返回DhcpInfo，失败返回null
     */
    @Nullable
    public static DhcpInfo getDhcpInfoCached() {
        // The manager is used only as a permission gate here. The value itself is whatever
        // DataManager holds under this key, cast to DhcpInfo.
        if (getWifiManager() == null) {
            return null;
        }

        try {
            return (DhcpInfo) DataManager.getInstance().getTyped(DhcpInfo.class, 1602);
        } catch (Exception exp) {
            StringUtils.logFatal(exp, StringUtils.newBuilder("dhcp:err:"), "WifiUtils");
            return null;
        }
    }

    private static void sortScanResults(@NonNull List results) {
        try {
            // Sorts in descending order of level. Example: -40 against -70 gives -70 - (-40) =
            // -30, which is negative, so -40 goes first. The subtraction cannot overflow because
            // the filter limits levels to -100..0. Collections.sort is stable, so equal levels
            // keep their filtered order.
            Collections.sort(results, new Comparator() {
                public int compareLevels(@NonNull ScanResult o1, @NonNull ScanResult o2) {
                    return o2.level - o1.level; // 降序：信号强的在前
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return this.compareLevels((ScanResult) o1, (ScanResult) o2);
                }
            });
        } catch (Exception exp) {
            // If sorting fails, the list is still returned, left in whatever order the sort
            // reached.
            StringUtils.logFatal(exp, StringUtils.newBuilder("scan:err:sort:"), "WifiUtils");
        }
    }

    /**
     * 获取DNS1
     *
     * @return DNS1字符串，获取失败返回null
     */
    @Nullable
    public static String getDns1() {
        // The DNS, gateway, server and netmask getters share this pattern: null when no cached
        // DhcpInfo exists, "" when the field is zero.
        DhcpInfo dhcpInfo = getDhcpInfoCached();
        return dhcpInfo != null ? intToIpString(dhcpInfo.dns1) : null;
    }

    /**
     * 获取DNS2
     *
     * @return DNS2字符串，获取失败返回null
     */
    @Nullable
    public static String getDns2() {
        DhcpInfo dhcpInfo = getDhcpInfoCached();
        return dhcpInfo != null ? intToIpString(dhcpInfo.dns2) : null;
    }

    /**
     * 获取网关地址
     *
     * @return 网关地址字符串，获取失败返回null
     */
    @Nullable
    public static String getGateway() {
        DhcpInfo dhcpInfo = getDhcpInfoCached();
        return dhcpInfo != null ? intToIpString(dhcpInfo.gateway) : null;
    }

    /**
     * 获取IP地址
     *
     * @return IP地址，获取失败返回-1
     */
    public static int getIpAddress() {
        // Returns the raw int in the byte order that intToIpString decodes, not a formatted
        // string.
        DhcpInfo dhcpInfo = getDhcpInfoCached();
        return dhcpInfo != null ? dhcpInfo.ipAddress : -1;
    }

    /**
     * 获取IPv6地址
     *
     * @return IPv6地址，获取失败返回null
     */
    @Nullable
    public static String getIpv6Address() {
        // Considers interfaces whose names contain rmnet or ccmni as mobile, and wlan0 as Wi-Fi,
        // each only while NetworkStatus reports that link as connected. Returns null when neither
        // link is up or no addresses are found.
        try {
            boolean mobileEnabled = NetworkStatus.isMobileConnected();
            boolean wifiEnabled = NetworkStatus.isWifiConnected();

            if (!mobileEnabled && !wifiEnabled) {
                return null;
            }

            List mobileIpv6 = new ArrayList<>();
            List wifiIpv6 = new ArrayList<>();

            // 获取所有网络接口
            for (NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = iface.getName().toLowerCase();

                boolean isMobile = name.contains("rmnet") || name.contains("ccmni");
                boolean isWlan0 = name.contains("wlan0");

                // An interface that matches neither connected link is ignored entirely.
                if ((mobileEnabled && isMobile) || (wifiEnabled && isWlan0)) {
                    List<InterfaceAddress> addresses = iface.getInterfaceAddresses();
                    List ipv6List = new ArrayList<>();
                    boolean hasIpv4 = false;

                    for (InterfaceAddress addr : addresses) {
                        InetAddress inetAddr = addr.getAddress();

                        if (!inetAddr.isLoopbackAddress()) {
                            if (inetAddr instanceof Inet6Address) {
                                ipv6List.add(inetAddr.getHostAddress());
                            } else if (inetAddr instanceof Inet4Address) {
                                hasIpv4 = true;
                            }
                        }
                    }

                    // IPv6 addresses count only if the same interface also has a non-loopback IPv4
                    // address. Example: a wlan0 with two IPv6 addresses and no IPv4 contributes
                    // nothing.
                    if (hasIpv4) {
                        if (mobileEnabled && isMobile) {
                            mobileIpv6.addAll(ipv6List);
                        }
                        if (wifiEnabled && isWlan0) {
                            wifiIpv6.addAll(ipv6List);
                        }
                    }
                }
            }

            // 优先返回移动网络IPv6
            if (mobileEnabled && !mobileIpv6.isEmpty()) {
                // Mobile wins whenever it has any addresses. Several addresses are joined with
                // "&", so "a" and "b" become "a&b".
                return TextUtils.join("&", mobileIpv6);
            } else if (wifiEnabled && !wifiIpv6.isEmpty()) {
                return TextUtils.join("&", wifiIpv6);
            }

        } catch (Throwable t) {
            // Throwable is caught, so errors as well as exceptions end in null.
            StringUtils.logMessage(t, StringUtils.newBuilder("ipv6:err:"), "WifiUtils");
        }
        return null;
    }

    /**
     * 获取MAC地址
     *
     * @return MAC地址字符串，获取失败返回空字符串
     */
    @NonNull
    public static String getMacAddress() {
        // getMacAddressFallback returns null, so the value always comes from wlan0. Anything that
        // fails StringHelper.isValid, including null, becomes "".
        String mac = getMacAddressFallback();

        if (TextUtils.isEmpty(mac)) {
            mac = getMacFromWlan0();
        }

        return !StringHelper.isValid(mac) ? "" : mac;
    }

    /**
     * 从wlan0网络接口获取MAC地址
     *
     * @return MAC地址字符串，获取失败返回null
     */
    @Nullable
    public static String getMacFromWlan0() {
        try {
            List interfaces = getNetworkInterfaces();

            if (interfaces == null || interfaces.isEmpty()) {
                return null;
            }

            for (Object o : interfaces) {
                NetworkInterface networkInterface = (NetworkInterface) o;
                // The name must equal wlan0, ignoring case. The first match decides the result,
                // and later interfaces are not examined.
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null) {
                    return null;
                }

                StringBuilder macBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon. Java's %X treats a
                    // Byte as unsigned, so (byte)0xFF prints FF. Example: {0x0A, 0xFF} builds
                    // "0A:FF:", and the trailing colon is then removed.
                    macBuilder.append(String.format("%02X:", b));
                }

                // An empty hardware address leaves the builder empty, so the result is "" rather
                // than null.
                if (macBuilder.length() > 0) {
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }

                return macBuilder.toString();
            }
        } catch (Exception exp) {
            StringUtils.logFatal(exp, StringUtils.newBuilder("mac:err:"), "WifiUtils");
        }
        return null;
    }

    /**
     * 获取MAC地址的备用方法
     *
     * @return MAC地址字符串，获取失败返回null
     */
    @Nullable
    public static String getMacAddressFallback() {
        // Returns null in every case, so getMacAddress always uses getMacFromWlan0.
        return null;
    }

    /**
     * 获取所有网络接口列表
     *
     * @return 网络接口列表
     */
    @NonNull
    public static List getNetworkInterfaces() {
        try {
            // Any failure yields an empty list, so callers never receive null.
            return Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (Exception e) {
            Logger2.error("WifiUtils", StringUtils.newBuilder("net:err:interfaces:").append(e.getMessage()).toString());
            return Collections.emptyList();
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in enumeration order from any interface, not
     * only Wi-Fi. Returns "" when there is none or on error.
     */
    public static String getLocalIpv4Address() {
        try {
            // 遍历所有网络接口
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                // 遍历每个接口的 IP 地址
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    // 过滤掉本地回环地址，只返回 IPv4 地址
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception exp) {
            StringUtils.logFatal(exp, StringUtils.newBuilder("ip:err:"), "WifiUtils");
        }
        return "";
    }

    /**
     * 获取扫描结果
     * <p>
     * Android版本和权限要求：
     * - 需要定位权限
     * - Android 10 (API 29) 及以上版本还需要定位开关开启
     *
     * @return 扫描结果列表，失败返回null，无结果返回空列表
     */
    @SuppressLint("MissingPermission")
    @Nullable
    public static List getScanResults() {
        // Checks run in order: manager (3022), Wi-Fi enabled (3023), location permission (3018),
        // then the location switch on API 29+ (3024). Each failure returns null. Exceptions report
        // 3002.
        try {
            WifiManager manager = getWifiManager();
            if (manager == null) {
                Logger2.error("WifiUtils", "scan:err:no_manager");
                StatReporter.getInstance().report(3022);
                return null;
            }

            if (!isWifiEnabled()) {
                Logger2.error("WifiUtils", "scan:err:wifi_disabled");
                StatReporter.getInstance().report(3023);
                return null;
            }

            int sdkVersion = Build.VERSION.SDK_INT;

            // Passes with either fine or coarse location. The permission check comes before the
            // location-switch check.
            if (!checkLocationPermission()) {
                StatReporter.getInstance().report(3018);
                return null;
            }

            // Android Q (API 29) 及以上需要检查定位开关是否开启
            if (sdkVersion >= 29) {
                if (!LocationHelper.getInstance().isLocationEnabled()) {
                    Logger2.error("WifiUtils", "scan:err:loc_disabled");
                    StatReporter.getInstance().report(3024);
                    return null;
                }
            }

            List rawResults = manager.getScanResults();

            if (rawResults == null) {
                Logger2.error("WifiUtils", "scan:err:null_results");
                return null;
            }

            if (rawResults.isEmpty()) {
                Logger2.debug("WifiUtils", "scan:empty");
                // An empty list is returned as the manager's own object, without filtering or
                // sorting.
                return rawResults;
            }

            List filteredResults = filterScanResults(rawResults);

            // The result of filtering can be empty even when raw results were not.
            if (!filteredResults.isEmpty()) {
                sortScanResults(filteredResults);
            }

            return filteredResults;

        } catch (Exception exp) {
            Logger2.error("WifiUtils", StringUtils.newBuilder("scan:err:").append(exp.getMessage()).toString());
            StatReporter.getInstance().report(3002);
            return null;
        }
    }

    /**
     * 获取服务器地址
     *
     * @return 服务器地址字符串，获取失败返回null
     */
    @Nullable
    public static String getServerAddress() {
        // null when no DhcpInfo is cached, "" when the server address is zero.
        DhcpInfo dhcpInfo = getDhcpInfoCached();
        return dhcpInfo != null ? intToIpString(dhcpInfo.serverAddress) : null;
    }

    /**
     * 获取子网掩码
     *
     * @return 子网掩码字符串，获取失败返回null
     */
    @Nullable
    public static String getNetmask() {
        DhcpInfo dhcpInfo = getDhcpInfoCached();
        return dhcpInfo != null ? intToIpString(dhcpInfo.netmask) : null;
    }

    /**
     * 获取BSSID（路由器MAC地址）
     *
     * @return BSSID字符串，获取失败返回null
     */
    @Nullable
    public static String getBssid() {
        // Reads DataManager's WifiInfo and does not check whether Wi-Fi is currently connected.
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo == null) {
            return null;
        }

        try {
            return wifiInfo.getBSSID();
        } catch (Exception exp) {
            StringUtils.logFatal(exp, StringUtils.newBuilder("wifi:err:bssid:"), "WifiUtils");
            return null;
        }
    }

    /**
     * 获取已配置的WiFi网络列表
     *
     * @return 已配置的WiFi网络列表，获取失败返回null
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings({"MissingPermission", "deprecation"})
    @Nullable
    public static List getConfiguredNetworks() {
        // From API 29 this returns an empty list without querying the manager. Below API 29, any
        // failure returns null.
        if (Build.VERSION.SDK_INT >= 29) {
            Logger2.error("WifiUtils", "wifi:cfg:deprecated:api29+");
            return Collections.emptyList();
        }

        String errorType = null;

        if (!PermissionChecker.hasWifiStatePermission()) {
            errorType = "perm:denied:wifi_state";
        } else if (!PermissionChecker.hasFineLocationPermission()) {
            errorType = "perm:denied:fine_location";
        } else {
            WifiManager manager = getWifiManager();
            if (manager != null) {
                try {
                    return manager.getConfiguredNetworks();
                } catch (Exception exp) {
                    errorType = StringUtils.newBuilder("wifi:err:cfg:").append(exp.getMessage()).toString();
                }
            } else {
                errorType = "wifi:null:manager";
            }
        }

        // Reached only on a failure path, each of which has set errorType.
        Logger2.error("WifiUtils", errorType);
        return null;
    }

    /**
     * 获取WiFi连接信息
     *
     * @return 成功返回WifiInfo，失败返回null
     */
    @Nullable
    public static WifiInfo getConnectionInfo() {
        // The manager is queried only when NetworkStatus reports a Wi-Fi connection; otherwise
        // this returns null after a debug log.
        WifiManager manager = getWifiManager();
        if (manager == null) {
            Logger2.error("WifiUtils", "wifi:null:manager");
            return null;
        }

        if (!NetworkStatus.isWifiConnected()) {
            Logger2.debug("WifiUtils", "wifi:not_connected");
            return null;
        }

        try {
            return manager.getConnectionInfo();
        } catch (Exception exp) {
            StringUtils.logFatal(exp, StringUtils.newBuilder("wifi:err:info:"), "WifiUtils");
            return null;
        }
    }

    /**
     * 从DataManager获取WiFi信息
     *
     * @return 成功返回WifiInfo，失败返回null
     */
    @SuppressLint("MissingPermission")
    @Nullable
    public static WifiInfo getWifiInfo() {
        // Does not go through getWifiManager, so the Wi-Fi-state permission check and its 3017
        // report do not happen here.
        try {
            return (WifiInfo) DataManager.getInstance().getTyped(WifiInfo.class, 1615);
        } catch (Exception exp) {
            StringUtils.logFatal(exp, StringUtils.newBuilder("wifi:err:info:"), "WifiUtils");
            return null;
        }
    }

    /**
     * 获取WifiManager实例（带缓存）
     * 需要ACCESS_WIFI_STATE权限
     *
     * @return 成功返回WifiManager，失败返回null
     */
    @Nullable
    private static WifiManager getWifiManager() {
        try {
            // Checked on every call, even after the manager is cached. Each denial reports 3017.
            if (!PermissionChecker.hasWifiStatePermission()) {
                Logger2.error("WifiUtils", "perm:denied:wifi_state");
                StatReporter.getInstance().report(3017);
                return null;
            }

            if (wifiManager == null) {
                // A null context from AppContext throws here, and the catch turns that into null.
                // The application context's service is the one cached.
                wifiManager = (WifiManager) AppContext.getContext()
                        .getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
            }
            return wifiManager;
        } catch (Exception exp) {
            StringUtils.logFatal(exp, StringUtils.newBuilder("wifi:err:manager:"), "WifiUtils");
            return null;
        }
    }

    /**
     * 获取当前连接的网络ID
     *
     * @return 网络ID，获取失败或未连接返回-1
     */
    public static int getNetworkId() {
        // -1 covers both a missing WifiInfo and an exception.
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo == null) {
            return -1;
        }

        try {
            return wifiInfo.getNetworkId();
        } catch (Exception exp) {
            StringUtils.logFatal(exp, StringUtils.newBuilder("wifi:err:netid:"), "WifiUtils");
            return -1;
        }
    }

    /**
     * 获取当前连接的SSID
     *
     * @return SSID字符串，获取失败返回null
     */
    @Nullable
    public static String getSsid() {
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo == null) {
            return null;
        }

        try {
            // The raw SSID passes through StringHelper.normalize before it is returned.
            return StringHelper.normalize(wifiInfo.getSSID());
        } catch (Exception exp) {
            StringUtils.logFatal(exp, StringUtils.newBuilder("wifi:err:ssid:"), "WifiUtils");
            return null;
        }
    }

    /**
     * 获取当前连接的WiFi信号强度等级
     *
     * @return 信号强度等级(0-4)，获取失败返回-1
     */
    public static int getSignalLevel() {
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo == null) {
            return -1;
        }

        try {
            // 5级信号强度
            return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        } catch (Exception exp) {
            StringUtils.logFatal(exp, StringUtils.newBuilder("wifi:err:signal:"), "WifiUtils");
            return -1;
        }
    }

    /**
     * 判断WiFi是否已开启
     *
     * @return 已开启返回true，未开启返回false
     */
    public static boolean isWifiEnabled() {
        // false covers both Wi-Fi being off and any failure to read it; only the log tells these
        // apart.
        WifiManager manager = getWifiManager();
        String errorMsg = null;

        if (manager != null) {
            try {
                return manager.isWifiEnabled();
            } catch (Exception exp) {
                errorMsg = StringUtils.newBuilder("wifi:err:state:").append(exp.getMessage()).toString();
            }
        } else {
            errorMsg = "wifi:null:manager";
        }

        Logger2.error("WifiUtils", errorMsg);
        return false;
    }

    /**
     * 检查定位权限是否授予（精确或粗略定位任一即可）
     *
     * @return 已授权返回true
     */
    private static boolean checkLocationPermission() {
        // Either location permission is enough. On API 30+ having only coarse location logs a
        // recommendation but still returns true.
        boolean hasFineLocation = PermissionChecker.hasFineLocationPermission();
        boolean hasCoarseLocation = PermissionChecker.hasCoarseLocationPermission();

        if (!hasFineLocation && !hasCoarseLocation) {
            Logger2.error("WifiUtils", "perm:denied:location");
            return false;
        }

        // Android 11 (API 30) 及以上建议授予精确定位权限
        if (Build.VERSION.SDK_INT >= 30 && !hasFineLocation) {
            Logger2.error("WifiUtils", "perm:recommend:fine_location");
        }

        return true;
    }
}
