// Stand-in for the account server's accounts: kept in memory, with the methods of logging in,
// registering, resetting and changing a password and binding, by email or mobile number. A reset
// password is not mailed and an SMS code is not sent: they are kept in mails and smsCodes, where a
// run can read them.
package accountserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

import socialsignin.SocialSignIn;

public final class Accounts {

    public static final int NO_SUCH_ACCOUNT = 4101;
    public static final int WRONG_PASSWORD = 4102;
    public static final int TAKEN = 4103;
    public static final int BOUND_TO_OTHER = 4104;
    public static final int BAD_TOKEN = 4105;
    public static final int ALREADY_BOUND = 4106;
    public static final int WRONG_CODE = 4107;

    /** The countries offered for mobile numbers, by region code; their calling codes come from libphonenumber. */
    static final String[] MOBILE_REGIONS = {"US", "GB", "DE", "JP", "KR", "BR"};

    public static final class Account {
        public final String fpid;
        public String email;
        public String csc;
        public String mobile;
        public String password;
        /** Social type (e.g. "facebook") -> {uid, name}. */
        public final Map<String, String[]> social = new ConcurrentHashMap<>();
        public int removeStatusCode;
        public int removeStatusCodeGeneral;
        /** The email given with the request to remove the account. */
        public String removalEmail;

        Account(String fpid) {
            this.fpid = fpid;
        }
    }

    /** fpid -> account. */
    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** email -> the new password that a reset would have mailed. */
    public static final Map<String, String> mails = new ConcurrentHashMap<>();
    /** "type:+csc mobile" (type "0" register or bind, "1" reset; e.g. "0:+1 2015550123") -> the SMS code that would have been sent. */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Guest device id -> fpid. */
    private static final Map<String, String> guests = new ConcurrentHashMap<>();
    private static final AtomicLong nextFpid = new AtomicLong(100000);

    private Accounts() {
    }

    static void install() {
        AccountServer.register("login", Accounts::login);
        AccountServer.register("register", Accounts::register);
        AccountServer.register("reset_password", Accounts::resetPassword);
        AccountServer.register("change_password", Accounts::changePassword);
        AccountServer.register("bind", Accounts::bind);
        AccountServer.register("get_country_calling_codes", Accounts::countryCallingCodes);
        AccountServer.register("send_sms_code", Accounts::sendSmsCode);
    }

    /** account_type express: device_id; email: email, password; mobile: csc, mobile, password;
     *  social: social_type, platform_id, access_token, platform_name. */
    static JsonObject login(JsonObject params) throws AccountServer.Failure {
        String type = get(params, "account_type");
        Account account;
        if ("express".equals(type)) {
            account = accounts.get(guests.computeIfAbsent(get(params, "device_id"), id -> create().fpid));
        } else if ("email".equals(type) || "mobile".equals(type)) {
            account = "email".equals(type) ? byEmail(get(params, "email")) : byMobile(get(params, "csc"), get(params, "mobile"));
            if (account == null) {
                throw new AccountServer.Failure(NO_SUCH_ACCOUNT, "no such account");
            }
            if (!get(params, "password").equals(account.password)) {
                throw new AccountServer.Failure(WRONG_PASSWORD, "wrong password");
            }
        } else {
            String[] player = signedIn(params);
            account = bySocial(type, player[0]);
            if (account == null) {
                account = create();
            }
            account.social.put(type, player);
        }
        return session(account, type);
    }

    /** account_type email: email, password; mobile: csc, mobile, code (an SMS code of type "0"), password. */
    static JsonObject register(JsonObject params) throws AccountServer.Failure {
        String type = get(params, "account_type");
        if ("mobile".equals(type)) {
            Account account;
            synchronized (accounts) {
                String[] number = number(params, "0");
                account = create();
                account.csc = number[0];
                account.mobile = number[1];
                account.password = get(params, "password");
            }
            return session(account, type);
        }
        if (!"email".equals(type)) {
            throw new AccountServer.Failure(AccountServer.BAD_REQUEST, "cannot register this account type");
        }
        String email = get(params, "email");
        String password = get(params, "password");
        Account account;
        synchronized (accounts) {
            if (byEmail(email) != null) {
                throw new AccountServer.Failure(TAKEN, "email taken");
            }
            account = create();
            account.email = email;
            account.password = password;
        }
        return session(account, "email");
    }

    /** email: a new password is made and kept in mails instead of being mailed;
     *  account_type mobile: csc, mobile, code (an SMS code of type "1") and the new password. */
    static JsonObject resetPassword(JsonObject params) throws AccountServer.Failure {
        if ("mobile".equals(get(params, "account_type", ""))) {
            synchronized (accounts) {
                String[] number = number(params, "1");
                byMobile(number[0], number[1]).password = get(params, "password");
            }
            JsonObject data = new JsonObject();
            data.addProperty("csc", get(params, "csc"));
            data.addProperty("mobile", get(params, "mobile"));
            return data;
        }
        String email = get(params, "email");
        Account account = byEmail(email);
        if (account == null) {
            throw new AccountServer.Failure(NO_SUCH_ACCOUNT, "no such account");
        }
        account.password = UUID.randomUUID().toString().substring(0, 8);
        mails.put(email, account.password);
        JsonObject data = new JsonObject();
        data.addProperty("email", email);
        return data;
    }

    /** fpid, old_password, new_password. */
    static JsonObject changePassword(JsonObject params) throws AccountServer.Failure {
        Account account = byFpid(get(params, "fpid"));
        if (account.password == null || !account.password.equals(get(params, "old_password"))) {
            throw new AccountServer.Failure(WRONG_PASSWORD, "wrong password");
        }
        account.password = get(params, "new_password");
        return session(account, get(params, "account_type"));
    }

    /** fpid, account_type and that type's login params (email: email, password; mobile: csc, mobile, code, password). */
    static JsonObject bind(JsonObject params) throws AccountServer.Failure {
        Account account = byFpid(get(params, "fpid"));
        String type = get(params, "account_type");
        synchronized (accounts) {
            if ("email".equals(type)) {
                Account owner = byEmail(get(params, "email"));
                if (owner != null && owner != account) {
                    throw new AccountServer.Failure(TAKEN, "email taken");
                }
                if (account.email != null) {
                    throw new AccountServer.Failure(ALREADY_BOUND, "an email is bound already");
                }
                account.email = get(params, "email");
                account.password = get(params, "password");
            } else if ("mobile".equals(type)) {
                if (account.mobile != null) {
                    throw new AccountServer.Failure(ALREADY_BOUND, "a mobile number is bound already");
                }
                String[] number = number(params, "0");
                account.csc = number[0];
                account.mobile = number[1];
                account.password = get(params, "password");
            } else if (!"express".equals(type)) {
                String[] player = signedIn(params);
                Account owner = bySocial(type, player[0]);
                if (owner != null && owner != account) {
                    throw new AccountServer.Failure(BOUND_TO_OTHER, "bound to another player");
                }
                if (account.social.containsKey(type) && owner == null) {
                    throw new AccountServer.Failure(ALREADY_BOUND, type + " is bound already");
                }
                account.social.put(type, player);
            } else {
                throw new AccountServer.Failure(AccountServer.BAD_REQUEST, "cannot bind this account type");
            }
        }
        return session(account, null);
    }

    static JsonObject countryCallingCodes(JsonObject params) {
        JsonArray list = new JsonArray();
        for (String region : MOBILE_REGIONS) {
            JsonObject country = new JsonObject();
            country.addProperty("csc", String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(region)));
            country.addProperty("country_name", region);
            list.add(country);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** csc, mobile, type: "1" (reset) for a number that has an account, "0" (register, bind) for one that has none. */
    static JsonObject sendSmsCode(JsonObject params) throws AccountServer.Failure {
        String type = get(params, "type");
        checkNumber(params, type);
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        smsCodes.put(smsKey(type, params), code);
        return new JsonObject();
    }

    /** A reset ("1") needs an account with the number; a register or bind ("0") needs a number without one. */
    private static void checkNumber(JsonObject params, String type) throws AccountServer.Failure {
        boolean known = byMobile(get(params, "csc"), get(params, "mobile")) != null;
        if ("1".equals(type) && !known) {
            throw new AccountServer.Failure(NO_SUCH_ACCOUNT, "no such account");
        }
        if (!"1".equals(type) && known) {
            throw new AccountServer.Failure(TAKEN, "number taken");
        }
    }

    /** The {csc, mobile} of params once the number fits the type and their SMS code of the type is right; the code is used up then. */
    private static String[] number(JsonObject params, String type) throws AccountServer.Failure {
        checkNumber(params, type);
        if (!smsCodes.remove(smsKey(type, params), get(params, "code"))) {
            throw new AccountServer.Failure(WRONG_CODE, "wrong code");
        }
        return new String[]{get(params, "csc"), get(params, "mobile")};
    }

    private static String smsKey(String type, JsonObject params) throws AccountServer.Failure {
        return type + ":+" + get(params, "csc") + " " + get(params, "mobile");
    }

    /** The session of a login: the account, the type it logged in with (none for a bind) and its bound types. */
    static JsonObject session(Account account, String type) {
        JsonObject data = new JsonObject();
        data.addProperty("fpid", account.fpid);
        data.addProperty("account_type", type);
        data.addProperty("email", account.email);
        data.addProperty("csc", account.csc);
        data.addProperty("mobile", account.mobile);
        if (type != null && account.social.containsKey(type)) {
            data.addProperty("platform_name", account.social.get(type)[1]);
        }
        JsonArray bindList = new JsonArray();
        if (account.email != null) {
            bindList.add("email");
        }
        if (account.mobile != null) {
            bindList.add("mobile");
        }
        account.social.keySet().forEach(bindList::add);
        data.add("bind_list", bindList);
        data.addProperty("remove_status_code", account.removeStatusCode);
        data.addProperty("remove_status_code_general", account.removeStatusCodeGeneral);
        return data;
    }

    /** The {uid, name} that the social sign-in gave the access token for; refused otherwise. */
    static String[] signedIn(JsonObject params) throws AccountServer.Failure {
        String platformId = get(params, "platform_id");
        String uid = SocialSignIn.verify(get(params, "social_type"), get(params, "access_token"));
        if (uid == null || !platformId.endsWith(":" + uid)) {
            throw new AccountServer.Failure(BAD_TOKEN, "the access token is not valid for " + platformId);
        }
        return new String[]{uid, get(params, "platform_name", "")};
    }

    static Account create() {
        Account account = new Account(String.valueOf(nextFpid.incrementAndGet()));
        accounts.put(account.fpid, account);
        return account;
    }

    public static Account byFpid(String fpid) throws AccountServer.Failure {
        Account account = accounts.get(fpid);
        if (account == null) {
            throw new AccountServer.Failure(NO_SUCH_ACCOUNT, "no such account");
        }
        return account;
    }

    public static Account byEmail(String email) {
        return accounts.values().stream().filter(a -> email.equalsIgnoreCase(a.email)).findFirst().orElse(null);
    }

    public static Account byMobile(String csc, String mobile) {
        return accounts.values().stream().filter(a -> csc.equals(a.csc) && mobile.equals(a.mobile)).findFirst().orElse(null);
    }

    public static Account bySocial(String type, String uid) {
        return accounts.values().stream().filter(a -> a.social.containsKey(type) && a.social.get(type)[0].equals(uid))
                .findFirst().orElse(null);
    }

    static String get(JsonObject params, String key) throws AccountServer.Failure {
        if (!params.has(key) || params.get(key).isJsonNull()) {
            throw new AccountServer.Failure(AccountServer.BAD_REQUEST, "missing " + key);
        }
        return params.get(key).getAsString();
    }

    static String get(JsonObject params, String key, String defaultValue) {
        return params.has(key) && !params.get(key).isJsonNull() ? params.get(key).getAsString() : defaultValue;
    }
}
