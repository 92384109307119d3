package com.evrinix.frame.utils;

/**
 * 字符串转化为数字
 */
public class NumberUtil {

    public static Double getDoubleValue(String str) {
        // null or unparsable input gives 0.0.
        Double double_ = 0.00;
        try {
            double_ = Double.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
            double_ = 0.00;
        }
        return double_;
    }

    public static Integer getIntValue(String str) {
        // -1 is returned both for null or unparsable input and for "-1" itself.
        Integer int_ = -1;
        try {
            int_ = Integer.valueOf(str);
        } catch (Exception e) {
            e.printStackTrace();
            int_ = -1;
        }

        return int_;
    }
}
