/*
 * Interface with two no-argument void methods, initilControl and refreshForm, for implementers.
 */
package com.ui.common;

public interface IFragment {
    public void initilControl();
    public void refreshForm( );
}
