package com.caltanix.sdk.account.views;

/**
 * The account windows that WindowManager can show; BaseWindow.createWindowById builds each one.
 */
public enum WindowId {
	MainLogin,
	EmailLogin,
	Register,
	BindAccount,
	BindAccountWithEmail,
	ResetPassword,
	ChangePassword,
	SwitchAccount,
	UserCenter,
	SwitchToBoundAccount,
	AccountMismatch,
	MobileLogin,
	RegisterMobile,
	ResetPasswordMobile,
	BindAccountWithMobile
}
