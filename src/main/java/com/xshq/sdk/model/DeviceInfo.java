/*
 * Plain mutable holder for one scale's identity. Nothing is checked or derived inside it, so
 * whoever fills it must keep mac, impMac and xsId consistent, as Protocol.decode does by setting
 * all three from the same identity bytes.
 */
package com.xshq.sdk.model;

import com.ss.bluetooth.ssenum.DeviceConType;

/**
 * A scale as decoded by {@link com.xshq.sdk.Protocol} from its advertisement or its xsId.
 * Gson-serialised to the Dart/JS side, so the field names are part of that contract.
 */
public class DeviceInfo {
    /**
     * Protocol fills this with the 13 identity bytes as 26 upper-case hex digits, which parseXsId
     * can decode back.
     */
    protected String xsId;
    protected String mac;
    /**
     * mac with a colon after each pair except the last, so AABBCCDDEEFF becomes AA:BB:CC:DD:EE:FF.
     */
    protected String impMac;
    protected DeviceConType conType;
    protected int productType;
    protected String version;
    protected String modelId;
    protected int algType;
    protected int electricType;

    public DeviceInfo() {
    }

    /**
     * Copies every field one by one. Strings and the enum constant are shared rather than
     * duplicated, and a null source leaves all fields at their defaults.
     */
    public DeviceInfo(DeviceInfo d) {
        if (d == null) return;
        xsId = d.xsId; mac = d.mac; impMac = d.impMac; conType = d.conType; productType = d.productType;
        version = d.version; modelId = d.modelId; algType = d.algType; electricType = d.electricType;
    }

    public String getXsId() { return xsId; }
    public void setXsId(String xsId) { this.xsId = xsId; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getImpMac() { return impMac; }
    public void setImpMac(String impMac) { this.impMac = impMac; }
    public DeviceConType getConType() { return conType; }
    public void setConType(DeviceConType conType) { this.conType = conType; }
    public int getProductType() { return productType; }
    public void setProductType(int productType) { this.productType = productType; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getModelId() { return modelId; }
    public void setModelId(String modelId) { this.modelId = modelId; }
    public int getAlgType() { return algType; }
    public void setAlgType(int algType) { this.algType = algType; }
    public int getElectricType() { return electricType; }
    public void setElectricType(int electricType) { this.electricType = electricType; }
}
