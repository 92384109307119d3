/*
 * Callback that passes a count, as a string, to whatever displays it.
 */
package com.evrinix.doctor.ui.mine;

public interface NumRefreshListener {
    public void setDoingNum(String num);
}
