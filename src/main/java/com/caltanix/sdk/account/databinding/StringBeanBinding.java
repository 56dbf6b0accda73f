/*
 * Fills an account layout's texts from a StringBean. setStringBean, or setVariable with
 * BR.stringBean, stores the bean and at once walks the view tree, reading through reflection the
 * public field named by each text view's String tag. Nothing is observed or queued, so bindings
 * run only when the bean is set or invalidateAll is called.
 */
package com.caltanix.sdk.account.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.caltanix.sdk.utils.StringBean;
import com.velrazo.yggp.BR;

/**
 * The binding of an account layout to its one variable, the string bean. A text view whose
 * android:tag names a StringBean field shows that text (an edit text as its hint); setting the
 * bean binds them at once.
 */
public abstract class StringBeanBinding extends ViewDataBinding {

    private StringBean mStringBean;

    protected StringBeanBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observable local fields are tracked, which matches onFieldChange always returning
        // false.
        super(bindingComponent, root, 0);
        setRootTag(root);
    }

    public void setStringBean(StringBean stringBean) {
        mStringBean = stringBean;
        executeBindings();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.stringBean == variableId) {
            setStringBean((StringBean) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Before a bean is set, executeBindings and therefore invalidateAll do nothing.
        if (mStringBean != null) {
            bindTexts(getRoot());
        }
    }

    private void bindTexts(View view) {
        // EditText is a TextView too, so it takes this branch; only views that are not text views
        // are searched for children.
        if (view instanceof TextView && view.getTag() instanceof String) {
            String text;
            try {
                text = (String) StringBean.class.getField((String) view.getTag()).get(mStringBean);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // A tag that names no public StringBean field fails loudly instead of leaving the
                // text blank.
                throw new IllegalStateException("No text " + view.getTag() + " in StringBean", e);
            }
            if (view instanceof EditText) {
                ((EditText) view).setHint(text);
            } else {
                ((TextView) view).setText(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindTexts(group.getChildAt(i));
            }
        }
    }

    @Override
    public void invalidateAll() {
        executeBindings();
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, because bindings run synchronously in setStringBean and so none are ever
        // left pending.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
