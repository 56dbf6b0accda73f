/*
 * Names the binding of one account layout; StringBeanBinding supplies all of its text binding
 * unchanged.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FpAccountChangePasswordBinding extends StringBeanBinding {

    public FpAccountChangePasswordBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
