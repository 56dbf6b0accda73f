/*
 * Names the binding of one account layout; all text binding is inherited from the string bean
 * base.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FpAccountSwitchAccountBinding extends StringBeanBinding {

    public FpAccountSwitchAccountBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
