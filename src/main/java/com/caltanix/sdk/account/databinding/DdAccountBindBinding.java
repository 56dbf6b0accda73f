/*
 * Names the binding of one account layout; all of its text binding is inherited from
 * StringBeanBinding.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class DdAccountBindBinding extends StringBeanBinding {

    public DdAccountBindBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
