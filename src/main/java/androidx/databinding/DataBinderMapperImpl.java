/*
 * Gives data binding the generated binding class for each of the fourteen account layouts, looked
 * up by layout resource id, and names the two BR ids that the bindings use. Layouts it does not
 * know, multi-root layouts and tag lookups all come back empty (null or 0), so only the
 * single-view path produces a binding.
 */
package androidx.databinding;

import android.view.View;

import com.caltanix.sdk.account.databinding.DdAccountBindBinding;
import com.caltanix.sdk.account.databinding.DdAccountMainLoginBinding;
import com.caltanix.sdk.account.databinding.DdResetPasswordSuccessDialogBinding;
import com.caltanix.sdk.account.databinding.FpAccountAccountMismatchBinding;
import com.caltanix.sdk.account.databinding.FpAccountBindAccountWithEmailBinding;
import com.caltanix.sdk.account.databinding.FpAccountChangePasswordBinding;
import com.caltanix.sdk.account.databinding.FpAccountEmailLoginBinding;
import com.caltanix.sdk.account.databinding.FpAccountMobileLoginBinding;
import com.caltanix.sdk.account.databinding.FpAccountRegisterBinding;
import com.caltanix.sdk.account.databinding.FpAccountRegisterMobileBinding;
import com.caltanix.sdk.account.databinding.FpAccountResetPasswordBinding;
import com.caltanix.sdk.account.databinding.FpAccountSwitchAccountBinding;
import com.caltanix.sdk.account.databinding.FpAccountSwitchToBoundAccountBinding;
import com.caltanix.sdk.account.databinding.FpAccountUserCenterBinding;
import com.velrazo.yggp.BR;
import com.velrazo.yggp.R;

/**
 * Maps each data-bound layout of the app to its binding, as DataBindingUtil asks.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Tests the id against each account layout in turn and builds the matching binding over the
     * inflated root view, passing the component along. For example,
     * R.layout.fp__account_email_login yields a new FpAccountEmailLoginBinding. The checks are
     * independent equality tests, so their order only matters if two layout ids were equal.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.dd__account_main_login) return new DdAccountMainLoginBinding(component, view);
        if (layoutId == R.layout.dd__account_bind) return new DdAccountBindBinding(component, view);
        if (layoutId == R.layout.dd_reset_password_success_dialog) return new DdResetPasswordSuccessDialogBinding(component, view);
        if (layoutId == R.layout.fp__account_account_mismatch) return new FpAccountAccountMismatchBinding(component, view);
        if (layoutId == R.layout.fp__account_bind_account_with_email) return new FpAccountBindAccountWithEmailBinding(component, view);
        if (layoutId == R.layout.fp__account_change_password) return new FpAccountChangePasswordBinding(component, view);
        if (layoutId == R.layout.fp__account_email_login) return new FpAccountEmailLoginBinding(component, view);
        if (layoutId == R.layout.fp__account_mobile_login) return new FpAccountMobileLoginBinding(component, view);
        if (layoutId == R.layout.fp__account_register) return new FpAccountRegisterBinding(component, view);
        if (layoutId == R.layout.fp__account_register_mobile) return new FpAccountRegisterMobileBinding(component, view);
        if (layoutId == R.layout.fp__account_reset_password) return new FpAccountResetPasswordBinding(component, view);
        if (layoutId == R.layout.fp__account_switch_account) return new FpAccountSwitchAccountBinding(component, view);
        if (layoutId == R.layout.fp__account_switch_to_bound_account) return new FpAccountSwitchToBoundAccountBinding(component, view);
        if (layoutId == R.layout.fp__account_user_center) return new FpAccountUserCenterBinding(component, view);
        // Null tells the caller that this mapper has no binding for the layout, so any id outside
        // the list gets nothing from here.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout here is bound as several root views, so this form always answers null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // No layout is found by its tag: every tag gives 0.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Only BR.stringBean and BR._all have names. For example, BR._all gives "_all", and any
        // other id gives null.
        return id == BR.stringBean ? "stringBean" : id == BR._all ? "_all" : null;
    }
}
