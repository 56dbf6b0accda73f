package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccountGlobalPresenter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The stack of account windows over the current activity. Only the top window is showing: a shown
 * window hides the one under it, and popping the top shows that one again. Window work runs on
 * the main thread, posted there when asked from another.
 */
public class WindowManager {

	private static final WindowManager instance = new WindowManager();

	private final Deque<BaseWindow> stack = new ArrayDeque<>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private WindowManager() {
	}

	public static WindowManager getInstance() {
		return instance;
	}

	public void showWindow(final WindowId id) {
		runInMain(new Runnable() {
			@Override
			public void run() {
				// Built before it is pushed, so a window finds the stack empty when it is the first.
				BaseWindow window = BaseWindow.createWindowById(id);
				if (window == null) {
					return;
				}
				BaseWindow top = stack.peek();
				if (top != null) {
					top.hide();
				}
				stack.push(window);
				show(window);
			}
		});
	}

	public void popWindow() {
		runInMain(new Runnable() {
			@Override
			public void run() {
				BaseWindow top = stack.poll();
				if (top == null) {
					return;
				}
				top.hide();
				if (!isUserCenterInStack()) {
					CGAccountGlobalPresenter.getInstance().onCloseUserCenter();
				}
				BaseWindow under = stack.peek();
				if (under != null) {
					show(under);
				}
			}
		});
	}

	public void clearWindows() {
		runInMain(new Runnable() {
			@Override
			public void run() {
				while (!stack.isEmpty()) {
					stack.pop().hide();
				}
				CGAccountGlobalPresenter.getInstance().onCloseUserCenter();
			}
		});
	}

	public int getStackSize() {
		return stack.size();
	}

	public boolean isUserCenterInStack() {
		for (BaseWindow window : stack) {
			if (WindowId.UserCenter.equals(window.id)) {
				return true;
			}
		}
		return false;
	}

	public void showSwitchAccount() {
		showWindow(WindowId.SwitchAccount);
	}

	public void showChangePassword() {
		showWindow(WindowId.ChangePassword);
	}

	public void showToast(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A number that is valid for the country (its region code, e.g. "US") and can be a mobile one.
	 */
	public boolean isMobile(String mobile, String countryName) {
		PhoneNumberUtil util = PhoneNumberUtil.getInstance();
		try {
			Phonenumber.PhoneNumber number = util.parse(mobile, countryName);
			PhoneNumberUtil.PhoneNumberType type = util.getNumberType(number);
			return util.isValidNumberForRegion(number, countryName)
					&& (type == PhoneNumberUtil.PhoneNumberType.MOBILE || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE);
		} catch (NumberParseException e) {
			return false;
		}
	}

	public void runInMainDelayed(long delayMillis, Runnable runnable) {
		handler.postDelayed(runnable, delayMillis);
	}

	private void show(BaseWindow window) {
		window.showAtLocation(ContextConstantUtils.getCurrentActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	public void runInMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}
}
