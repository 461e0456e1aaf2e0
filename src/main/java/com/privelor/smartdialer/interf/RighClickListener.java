/*
 * Callback interface whose one no-argument method, RighOnClick, implementers run when notified.
 */
package com.privelor.smartdialer.interf;

public interface RighClickListener {
    public void RighOnClick();
}
