/*
 * Names the binding of one account layout; StringBeanBinding fills its tagged texts when the bean
 * is set.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FpAccountResetPasswordBinding extends StringBeanBinding {

    public FpAccountResetPasswordBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
