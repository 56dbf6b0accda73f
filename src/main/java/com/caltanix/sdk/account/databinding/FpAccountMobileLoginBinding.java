/*
 * Names the binding of one account layout; the inherited string bean binding fills all its texts.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FpAccountMobileLoginBinding extends StringBeanBinding {

    public FpAccountMobileLoginBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
