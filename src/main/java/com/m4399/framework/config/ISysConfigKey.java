package com.m4399.framework.config;

/**
 * 配置项：存储的key、值类型和默认值
 */
public interface ISysConfigKey {

    String getKey();

    ConfigValueType getValueType();

    /**
     * The default must box to the type named by getValueType.
     */
    Object getDefaultValue();
}
