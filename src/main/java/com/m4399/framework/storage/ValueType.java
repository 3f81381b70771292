/*
 * Enumerates the value types of a config file and converts each one between its enum constant, a
 * one-byte code from 1 to 6, and its name string. This lets a type tag be stored beside each
 * value.
 */
package com.m4399.framework.storage;

/**
 * 配置文件值类型
 */
public enum ValueType {
    Boolean(1),
    Int16(2),
    Int32(3),
    Int64(4),

    Float(5),
    String(6);

    private int value;

    ValueType(int value) {
        this.value = value;
    }


    /**
     * The code fits in one byte, and valueOf(byte) maps it back to the constant.
     */
    public byte getValue() {
        return (byte) value;
    }

    /**
     * 类型转换
     *
     * @param value 类型
     * @return 转换后的类型
     */
    public static ValueType valueOf(byte value) {
        switch (value) {
            case 1:
                return Boolean;
            case 2:
                return Int16;
            case 3:
                return Int32;
            case 4:
                return Int64;
            case 5:
                return Float;
            case 6:
                return String;
            default:
                // Unknown codes, such as 0 or 7, fall back to String instead of failing.
                return String;
        }
    }

    /**
     * 类型转换
     *
     * @param value 类型
     * @return 转换后的类型
     */
    public static ValueType valueOfString(String value) {
        // Switching on a null String throws NullPointerException; unknown names return null,
        // unlike the byte lookup.
        switch (value) {
            case "Boolean":
                return Boolean;
            case "Int16":
                return Int16;
            case "Int32":
                return Int32;
            case "Int64":
                return Int64;
            case "Float":
                return Float;
            case "String":
                return String;
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        // Returns the same text as name(), so valueOfString(t.toString()) gives t back.
        switch (value) {
            case 1:
                return "Boolean";
            case 2:
                return "Int16";
            case 3:
                return "Int32";
            case 4:
                return "Int64";
            case 5:
                return "Float";
            case 6:
                return "String";
            default:
                return "String";
        }
    }
}
