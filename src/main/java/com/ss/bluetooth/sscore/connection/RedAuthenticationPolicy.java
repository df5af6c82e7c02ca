/*
 * Stateless static check that decides, from advertised device metadata, whether a connection must
 * go through the RED authentication step.
 */
package com.ss.bluetooth.sscore.connection;

import com.ss.bluetooth.ssenum.ProductType;
import com.xshq.sdk.model.DeviceInfo;

/**
 * RED 认证策略。
 * 将 DeviceInfo 判定“红门/新认证”的规则收口在此工具类中。
 * <p>
 * 判定条件（满足全部）：
 * - productType 是新认证产品：SPBODYFAT、BODYFAT、BODYFATPRO、DOUBLEFAT
 * - 固件版本按十六进制解码 >= 0x30
 */
public final class RedAuthenticationPolicy {
    private RedAuthenticationPolicy() {}

    /**
     * 判定 DeviceInfo 是否要求 RED 新认证。
     *
     * @param info 设备广播元数据；null 安全返回 false
     * @return 产品为已知新认证类型且固件版本解码 >= 0x30 时返回 true
     */
    public static boolean requiresAuthentication(DeviceInfo info) {
        if (info == null) {
            return false;
        }
        int productType = info.getProductType();
        // Any other product type returns false before the version is read.
        boolean knownType = productType == ProductType.SPBODYFAT.getValue()
                || productType == ProductType.BODYFAT.getValue()
                || productType == ProductType.BODYFATPRO.getValue()
                || productType == ProductType.DOUBLEFAT.getValue();
        if (!knownType) {
            return false;
        }
        String version = info.getVersion();
        if (version == null) {
            return false;
        }
        try {
            // The trimmed version is parsed as hexadecimal. "30" decodes to 48 and passes, while
            // "2F" decodes to 47 and fails. Strings such as "0x30", or hex values too large for an
            // int such as "FFFFFFFF", throw and so give false.
            int decoded = Integer.parseInt(version.trim(), 16);
            return decoded >= 0x30;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
