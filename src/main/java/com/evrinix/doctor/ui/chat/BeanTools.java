/*
 * Combines any number of values into one int hash, in order, with separate rules for integer
 * wrappers, booleans, floating and long values, arrays and other objects; ProductImgVO relies on
 * it for both hashing and equality.
 */
package com.evrinix.doctor.ui.chat;

import java.lang.reflect.Array;

/**
 * JavaBean辅助工具类
 */
public final class BeanTools {

    /**
     * 按照顺序,通过多个属性值创建 hashCode
     */
    public static int createHashcode(Object... args) {
        if (args == null)
            return 0;

        // Only byte, short, char and int values multiply the running result by 37 before adding,
        // so their order matters, while every other kind is simply added and null entries are
        // skipped. Example: createHashcode(1, 2) gives 17*37+1=630, then 630*37+2=23312.
        int result = 17;

        for (Object arg : args) {

            if (arg == null) {
                continue;
            }
            if (arg instanceof Byte || arg instanceof Short || arg instanceof Character || arg instanceof Integer) {
                result = 37 * result + (arg instanceof Character ? (Character) arg : ((Number) arg).intValue());

            } else if (arg instanceof Boolean) {
                result += (Boolean) arg ? 0 : 1;

            } else if (arg instanceof Float) {
                result += Float.floatToIntBits((Float) arg);

            } else if (arg instanceof Long) {
                Long v = (Long) arg;
                result += (int) (v ^ (v >>> 32));

            } else if (arg instanceof Double) {
                Long v = Double.doubleToLongBits((Double) arg);
                result += (int) (v ^ (v >>> 32));

            } else if (arg.getClass().isArray()) {

                for (int i = 0; i < Array.getLength(arg); i++)
                    result += createHashcode(Array.get(arg, i));

            } else {
                result += arg.hashCode();
            }
        }
        return result;
    }

}
