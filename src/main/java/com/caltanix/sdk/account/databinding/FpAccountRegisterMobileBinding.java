/*
 * Names the binding of one account layout; texts and hints are bound by the inherited tag walk.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FpAccountRegisterMobileBinding extends StringBeanBinding {

    public FpAccountRegisterMobileBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
