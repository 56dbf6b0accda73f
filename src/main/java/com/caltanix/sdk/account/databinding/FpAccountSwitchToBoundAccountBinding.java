/*
 * Names the binding of one account layout; its texts come from StringBeanBinding, which it extends
 * without change.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FpAccountSwitchToBoundAccountBinding extends StringBeanBinding {

    public FpAccountSwitchToBoundAccountBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
