/*
 * String is also Config's fallback branch for both reads and writes.
 */
package com.m4399.framework.config;

/**
 * 配置值的类型，决定值在SharedPreferences中的存取方式
 */
public enum ConfigValueType {
    Boolean, Integer, Long, String
}
