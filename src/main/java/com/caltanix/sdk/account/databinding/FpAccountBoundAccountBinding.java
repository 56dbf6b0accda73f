/*
 * Names the binding of one account layout; its text binding from the string bean is inherited.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FpAccountBoundAccountBinding extends StringBeanBinding {

    public FpAccountBoundAccountBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
