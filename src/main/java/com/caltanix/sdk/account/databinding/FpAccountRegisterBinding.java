/*
 * Names the binding of one account layout; its text binding is inherited from StringBeanBinding
 * unchanged.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FpAccountRegisterBinding extends StringBeanBinding {

    public FpAccountRegisterBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
