/*
 * Exposes one permission-name string as a constant under a nested permission class.
 */
package com.evrinix.doctor;

public final class Manifest {
    public static final class permission {
        public static final String doctor="getui.permission.GetuiService.com.evrinix.doctor";
    }

}
