/*
 * Names the binding of one account layout; its tagged texts and hints come from StringBeanBinding.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FpAccountEmailLoginBinding extends StringBeanBinding {

    public FpAccountEmailLoginBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
