/*
 * Names the binding of one account layout; setStringBean, inherited unchanged, fills its tagged
 * texts and hints.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FpAccountBindAccountWithEmailBinding extends StringBeanBinding {

    public FpAccountBindAccountWithEmailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
