/*
 * Receives the outcome of a permission request, with the permissions sorted into granted, denied,
 * permanently denied and ignored lists.
 */
package com.evrinix.yizhenvideo.permission;

import java.util.ArrayList;

/**
 * <pre>
 * 回调接口
 * </pre>
 */
public interface FullCallback {
    void result(ArrayList<PermissionEnum> granted, ArrayList<PermissionEnum> denied,
                ArrayList<PermissionEnum> deniedForever, ArrayList<PermissionEnum> ignored);
}
