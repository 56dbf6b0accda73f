/*
 * Names the binding of one account layout; its texts are filled by StringBeanBinding's tag walk.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FpAccountAccountMismatchBinding extends StringBeanBinding {

    public FpAccountAccountMismatchBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
