/*
 * Names the binding of one account layout; the string bean binding it inherits fills every tagged
 * text.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FpAccountUserCenterBinding extends StringBeanBinding {

    public FpAccountUserCenterBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
