/*
 * Callback that asks the implementer to switch to a fixed screen orientation.
 */
package com.gensee.ui.holder.pad;

public interface OnFixOrientationListener {

    /**
     * 切换固定方向
     */
    public void switchFixOrientation();
}
