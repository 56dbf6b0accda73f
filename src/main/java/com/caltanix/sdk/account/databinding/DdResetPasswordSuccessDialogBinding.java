/*
 * Names the binding of one account layout; every text it shows is bound by the inherited
 * StringBeanBinding.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class DdResetPasswordSuccessDialogBinding extends StringBeanBinding {

    public DdResetPasswordSuccessDialogBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
