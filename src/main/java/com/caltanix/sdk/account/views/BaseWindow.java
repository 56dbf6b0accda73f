/*
 * Base for the SDK's account popups: it inflates a named layout (binding localized strings where a
 * generated binding exists), applies shared styling and touch rules, and connects an optional back
 * button to the window stack in WindowManager. A static factory maps each WindowId to its concrete
 * window. Closing goes through a small operation flag: back() and hide() record why the popup is
 * closing before dismiss() runs, while a dismiss() with no record becomes a back() request, so the
 * stack rather than the popup decides whether it closes. Subclasses refresh their content in
 * reload(), which runs after every showAtLocation().
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import androidx.databinding.DataBindingUtil;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.databinding.DdAccountBindBinding;
import com.caltanix.sdk.account.databinding.DdAccountMainLoginBinding;
import com.caltanix.sdk.account.databinding.DdResetPasswordSuccessDialogBinding;
import com.caltanix.sdk.account.databinding.FpAccountAccountMismatchBinding;
import com.caltanix.sdk.account.databinding.FpAccountBindAccountWithEmailBinding;
import com.caltanix.sdk.account.databinding.FpAccountBoundAccountBinding;
import com.caltanix.sdk.account.databinding.FpAccountChangePasswordBinding;
import com.caltanix.sdk.account.databinding.FpAccountEmailLoginBinding;
import com.caltanix.sdk.account.databinding.FpAccountMobileLoginBinding;
import com.caltanix.sdk.account.databinding.FpAccountRegisterBinding;
import com.caltanix.sdk.account.databinding.FpAccountRegisterMobileBinding;
import com.caltanix.sdk.account.databinding.FpAccountResetPasswordBinding;
import com.caltanix.sdk.account.databinding.FpAccountSwitchAccountBinding;
import com.caltanix.sdk.account.databinding.FpAccountSwitchToBoundAccountBinding;
import com.caltanix.sdk.account.databinding.FpAccountUserCenterBinding;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.ResourceUtils;

public abstract class BaseWindow extends PopupWindow {

	/**
	 * Records why the next dismiss() happens; None means this class has not requested a close.
	 */
	private enum Operation {
		None, Back, Hide
	}

	protected WindowId id;
	protected View view;
	private Operation operation;

	/**
	 * Inflates the layout found by name in the current activity's resources, and names without a
	 * data-binding branch fall back to plain inflation with no string bean. The view must be
	 * assigned before loadContent(), which reads it.
	 */
	public BaseWindow(WindowId id, String layoutName) {
		super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = (LayoutInflater) ContextConstantUtils.getCurrentActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if ("dd__account_main_login".equals(layoutName)) {
			DdAccountMainLoginBinding binding = DataBindingUtil.inflate(inflater, ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), layoutName), null, false);
			binding.setStringBean(LanguageResourceUtils.getStringBean());
			view = binding.getRoot();
		} else if ("dd__account_bind".equals(layoutName)) {
			DdAccountBindBinding binding = DataBindingUtil.inflate(inflater, ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), layoutName), null, false);
			binding.setStringBean(LanguageResourceUtils.getStringBean());
			view = binding.getRoot();
		} else if ("dd_reset_password_success_dialog".equals(layoutName)) {
			DdResetPasswordSuccessDialogBinding binding = DataBindingUtil.inflate(inflater, ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), layoutName), null, false);
			binding.setStringBean(LanguageResourceUtils.getStringBean());
			view = binding.getRoot();
		} else if ("fp__account_account_mismatch".equals(layoutName)) {
			FpAccountAccountMismatchBinding binding = DataBindingUtil.inflate(inflater, ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), layoutName), null, false);
			binding.setStringBean(LanguageResourceUtils.getStringBean());
			view = binding.getRoot();
		} else if ("fp__account_bind_account_with_email".equals(layoutName)) {
			FpAccountBindAccountWithEmailBinding binding = DataBindingUtil.inflate(inflater, ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), layoutName), null, false);
			binding.setStringBean(LanguageResourceUtils.getStringBean());
			view = binding.getRoot();
		} else if ("fp__account_bound_account".equals(layoutName)) {
			FpAccountBoundAccountBinding binding = DataBindingUtil.inflate(inflater, ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), layoutName), null, false);
			binding.setStringBean(LanguageResourceUtils.getStringBean());
			view = binding.getRoot();
		} else if ("fp__account_change_password".equals(layoutName)) {
			FpAccountChangePasswordBinding binding = DataBindingUtil.inflate(inflater, ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), layoutName), null, false);
			binding.setStringBean(LanguageResourceUtils.getStringBean());
			view = binding.getRoot();
		} else if ("fp__account_email_login".equals(layoutName)) {
			FpAccountEmailLoginBinding binding = DataBindingUtil.inflate(inflater, ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), layoutName), null, false);
			binding.setStringBean(LanguageResourceUtils.getStringBean());
			view = binding.getRoot();
		} else if ("fp__account_mobile_login".equals(layoutName)) {
			FpAccountMobileLoginBinding binding = DataBindingUtil.inflate(inflater, ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), layoutName), null, false);
			binding.setStringBean(LanguageResourceUtils.getStringBean());
			view = binding.getRoot();
		} else if ("fp__account_register".equals(layoutName)) {
			FpAccountRegisterBinding binding = DataBindingUtil.inflate(inflater, ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), layoutName), null, false);
			binding.setStringBean(LanguageResourceUtils.getStringBean());
			view = binding.getRoot();
		} else if ("fp__account_register_mobile".equals(layoutName)) {
			FpAccountRegisterMobileBinding binding = DataBindingUtil.inflate(inflater, ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), layoutName), null, false);
			binding.setStringBean(LanguageResourceUtils.getStringBean());
			view = binding.getRoot();
		} else if ("fp__account_user_center".equals(layoutName)) {
			FpAccountUserCenterBinding binding = DataBindingUtil.inflate(inflater, ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), layoutName), null, false);
			binding.setStringBean(LanguageResourceUtils.getStringBean());
			view = binding.getRoot();
		} else if ("fp__account_switch_to_bound_account".equals(layoutName)) {
			FpAccountSwitchToBoundAccountBinding binding = DataBindingUtil.inflate(inflater, ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), layoutName), null, false);
			binding.setStringBean(LanguageResourceUtils.getStringBean());
			view = binding.getRoot();
		} else if ("fp__account_switch_account".equals(layoutName)) {
			FpAccountSwitchAccountBinding binding = DataBindingUtil.inflate(inflater, ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), layoutName), null, false);
			binding.setStringBean(LanguageResourceUtils.getStringBean());
			view = binding.getRoot();
		} else if ("fp__account_reset_password".equals(layoutName)) {
			FpAccountResetPasswordBinding binding = DataBindingUtil.inflate(inflater, ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), layoutName), null, false);
			binding.setStringBean(LanguageResourceUtils.getStringBean());
			view = binding.getRoot();
		} else {
			// Inflated with no parent, like the binding branches, so the view stays detached until
			// setContentView attaches it to the popup.
			view = inflater.inflate(ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), layoutName), null);
		}
		setContentView(view);
		this.id = id;
		this.operation = Operation.None;
		this.loadContent();
	}

	/**
	 * Wraps a view that is already built instead of inflating one, and hands it to PopupWindow as
	 * the content directly.
	 */
	public BaseWindow(View windowView, WindowId windowId) {
		super(windowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.view = windowView;
		this.id = windowId;
		this.operation = Operation.None;

		// Runs before the subclass constructor body, so a subclass override of loadContent() would
		// see the subclass's own fields still unset.
		this.loadContent();
	}

	/**
	 * Applies styling shared by every window: a blurred software layer whose radius depends on
	 * orientation, the focus and touch settings, and the back button. For example, in landscape
	 * the view is scaled to 95% width and blurred with radius 1; in portrait it keeps full width
	 * and uses radius 5.
	 */
	public void loadContent() {
		Activity activity = ContextConstantUtils.getCurrentActivity();
		Configuration configuration = activity.getResources().getConfiguration();

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BlurMaskFilter filter;
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.view.setScaleX(0.95f);
			filter = new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL);
		} else {
			filter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
		}
		paint.setMaskFilter(filter);
		// The blur paint only takes effect as the view's layer paint, which is why a software
		// layer is requested here.
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);

		this.setTouchable(true);
		// Focusable lets the popup receive key events such as back, and touches outside it do not
		// dismiss it.
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		// Swallow touches that fall outside the window's content view
		this.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Rect mainRect = new Rect();
				view.getHitRect(mainRect);
				// Returning true consumes the touch; touches inside the content's hit rect return
				// false and continue through normal dispatch.
				return !mainRect.contains((int) event.getX(), (int) event.getY());
			}
		});

		// The back button is optional: layouts without this id get no back handling.
		ImageButton backButton = view.findViewById(ResourceUtils.getId(
				ContextConstantUtils.getCurrentActivity(), "com_caltanix_sdk_account_back_button"));

		if (backButton != null) {
			// Checked once, at construction: with an empty stack the button becomes invisible but
			// keeps its space, and the check does not run again when the stack changes later.
			if (WindowManager.getInstance().getStackSize() < 1) {
				backButton.setVisibility(View.INVISIBLE);
			} else {
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						back();
					}
				});
			}
		}
	}

	/**
	 * Maps a WindowId to a new window instance. The three mobile ids share one class that is told
	 * which flow to run, and any id not listed returns null, so callers must check the result.
	 */
	public static BaseWindow createWindowById(WindowId id) {
		BaseWindow window = null;
		switch (id) {
			case MainLogin:
				window = new MainLoginWindow();
				break;
			case EmailLogin:
				window = new EmailLoginWindow();
				break;
			case Register:
				window = new RegisterWindow();
				break;
			case BindAccount:
				window = new BindAccountWindow();
				break;
			case BindAccountWithEmail:
				window = new BindAccountWithEmailWindow();
				break;
			case ResetPassword:
				window = new ResetPasswordWindow();
				break;
			case ChangePassword:
				window = new ChangePasswordWindow();
				break;
			case SwitchAccount:
				window = new SwitchAccountWindow();
				break;
			case UserCenter:
				window = new UserCenterWindow();
				break;
			case SwitchToBoundAccount:
				window = new SwitchToBoundAccountWindow();
				break;
			case AccountMismatch:
				window = new AccountMismatchWindow();
				break;
			case MobileLogin:
				window = new MobileLoginWindow();
				break;
			case RegisterMobile:
				window = new MobileRegisterWindow(WindowId.RegisterMobile);
				break;
			case ResetPasswordMobile:
				window = new MobileRegisterWindow(WindowId.ResetPasswordMobile);
				break;
			case BindAccountWithMobile:
				window = new MobileRegisterWindow(WindowId.BindAccountWithMobile);
				break;
			default:
				window = null;
		}

		return window;
	}

	/**
	 * Every show triggers reload(), so a reused window refreshes its data each time it appears.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		reload();
	}

	/**
	 * A dismiss() with no pending operation, for example one raised by the popup itself, becomes
	 * back(), which may leave the window open. A dismiss() with a recorded operation really closes
	 * and clears the record, so the next dismiss() without one is redirected again.
	 */
	public void dismiss() {
		if (operation.equals(Operation.None)) {
			this.back();
		} else {
			super.dismiss();
			this.setOperation(Operation.None);
		}
	}

	/**
	 * Subclasses return true to let back() close the window even when it is the only one on the
	 * stack.
	 */
	protected boolean canBeClosedByUser() {
		return false;
	}

	/**
	 * Hook for subclasses to refresh their content; the base does nothing.
	 */
	public void reload() {
	}

	/**
	 * Pops only when another window is below this one or the subclass allows closing; otherwise
	 * nothing happens and the operation stays None. Back is recorded before popping, so any
	 * dismiss() that follows while it is set really closes instead of looping back into back().
	 */
	protected void back() {
		if (WindowManager.getInstance().getStackSize() > 1 || canBeClosedByUser()) {
			this.setOperation(Operation.Back);
			WindowManager.getInstance().popWindow();
		}
	}

	/**
	 * Closes this popup without touching the window stack, unlike back().
	 */
	protected void hide() {
		this.setOperation(Operation.Hide);
		this.dismiss();
	}

	synchronized private void setOperation(Operation operation) {
		this.operation = operation;
	}

}
