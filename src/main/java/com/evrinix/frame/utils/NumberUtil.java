/*
 * Parses strings into a Double or an Integer, returning 0.0 or -1 on any failure, null included,
 * so -1 cannot be told apart from a parsed "-1".
 */
package com.evrinix.frame.utils;

/**
 * 字符串转化为数字
 */
public class NumberUtil {

    public static Double getDoubleValue(String str) {
        Double value = 0.00;
        try {
            value = Double.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
            value = 0.00;
        }
        return value;
    }

    public static Integer getIntValue(String str) {
        Integer value = -1;
        try {
            value = Integer.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
            value = -1;
        }

        return value;
    }
}
