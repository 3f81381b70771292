/*
 * The DNS sources, each with a stable integer code. valueOf(Integer) maps a code back, and null or
 * unknown codes fall back to LocalDns. toString returns each constant's name by its code.
 */
package com.m4399.framework.models;

public enum DnsType {

    LocalDns(0),
    TXDns(1),
    ALDns(2),
    ;

    private int value = 0;

    DnsType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * This overload takes an Integer and sits beside the implicit valueOf(String).
     */
    public static DnsType valueOf(Integer type) {
        if (type == null) {
            return LocalDns;
        }
        switch (type) {
            case 1:
                return TXDns;
            case 2:
                return ALDns;
            default:
                return LocalDns;
        }
    }

    @Override
    public String toString() {
        switch (value) {
            case 0:
                return "LocalDns";
            case 1:
                return "TXDns";
            case 2:
                return "ALDns";
        }
        return "LocalDns";
    }
}
