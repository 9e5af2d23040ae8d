/*
 * Plain holder of device and client details mapped by Gson; each field's SerializedName fixes its
 * JSON key, e.g. deviceModel is read and written as "device_model".
 */
package com.alvilin.core.bean;

import com.google.gson.annotations.SerializedName;

public final class DeviceInfo {
    //设备型号
    @SerializedName("model")
    public String model;
    @SerializedName("mobile")
    public String mobile;
    //渠道信息
    @SerializedName("distributor")
    public String distributor;
    //设备标识
    @SerializedName("deviceId")
    public String deviceId;
    //分辨率
    @SerializedName("resolution")
    public String resolution;
    //版本号
    @SerializedName("versionCode")
    public String versionCode;
    //设备型号
    @SerializedName("device_model")
    public String deviceModel;

    //包名
    @SerializedName("package")
    public String packageName;

    @SerializedName("os")
    public String os;

    /**
     * The explicit no-argument constructor lets Gson create an instance before it fills the public
     * fields.
     */
    public DeviceInfo() {

    }

}
