/*
 * Names the binding type of one account layout; texts come from the inherited string bean binding.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class DdAccountMainLoginBinding extends StringBeanBinding {

    public DdAccountMainLoginBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
