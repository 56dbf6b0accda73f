// Stand-in for the account server's account removal: the status of an account's removal, the
// check of a social sign-in's token, marking an account for removal and restoring it. Nothing is
// removed for good and no mail is sent: the email given for the removal is kept on the account.
package accountserver;

import com.google.gson.JsonObject;

import socialsignin.SocialSignIn;

public final class Removals {

    /** remove_status_code_general. */
    public static final int NORMAL = 0;
    public static final int REMOVING = 1;
    /** remove_status_code: removal never asked, asked, revoked. */
    public static final int NOT_ASKED = 0;
    public static final int ASKED = 1;
    public static final int REVOKED = 2;

    public static final int WRONG_STATUS = 4201;
    public static final int NOT_BOUND = 4202;

    private Removals() {
    }

    static void install() {
        AccountServer.register("get_account_info", params -> status(Accounts.byFpid(Accounts.get(params, "fpid"))));
        AccountServer.register("checkSnsToken", Removals::checkSnsToken);
        AccountServer.register("removeUser", Removals::removeUser);
        AccountServer.register("cancelRemove", Removals::cancelRemove);
    }

    /** The account's fpid and removal status. */
    static JsonObject status(Accounts.Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("fpid", account.fpid);
        data.addProperty("remove_status_code", account.removeStatusCode);
        data.addProperty("remove_status_code_general", account.removeStatusCodeGeneral);
        return data;
    }

    /** platform_id ("fb:<uid>" for Facebook, else "<social type>:<uid>"), access_token: the fpid that the social account is bound to. */
    static JsonObject checkSnsToken(JsonObject params) throws AccountServer.Failure {
        String[] platformIdParts = Accounts.get(params, "platform_id").split(":", 2);
        String type = "fb".equals(platformIdParts[0]) ? "facebook" : platformIdParts[0];
        String uid = SocialSignIn.verify(type, Accounts.get(params, "access_token"));
        if (uid == null || platformIdParts.length < 2 || !uid.equals(platformIdParts[1])) {
            throw new AccountServer.Failure(Accounts.BAD_TOKEN, "the access token is not valid for " + platformIdParts[0]);
        }
        Accounts.Account account = Accounts.bySocial(type, uid);
        if (account == null) {
            throw new AccountServer.Failure(NOT_BOUND, "no account is bound to " + type + ":" + uid);
        }
        JsonObject data = new JsonObject();
        data.addProperty("fpid", account.fpid);
        return data;
    }

    /** fpid, email: the account is marked for removal. */
    static JsonObject removeUser(JsonObject params) throws AccountServer.Failure {
        Accounts.Account account = Accounts.byFpid(Accounts.get(params, "fpid"));
        String email = Accounts.get(params, "email");
        synchronized (account) {
            if (account.removeStatusCodeGeneral != NORMAL) {
                throw new AccountServer.Failure(WRONG_STATUS, "the account is being removed already").with(status(account));
            }
            account.removalEmail = email;
            account.removeStatusCode = ASKED;
            account.removeStatusCodeGeneral = REMOVING;
            return status(account);
        }
    }

    /** fpid: an account being removed is restored. */
    static JsonObject cancelRemove(JsonObject params) throws AccountServer.Failure {
        Accounts.Account account = Accounts.byFpid(Accounts.get(params, "fpid"));
        synchronized (account) {
            if (account.removeStatusCodeGeneral != REMOVING) {
                throw new AccountServer.Failure(WRONG_STATUS, "the account is not being removed").with(status(account));
            }
            account.removeStatusCode = REVOKED;
            account.removeStatusCodeGeneral = NORMAL;
            return status(account);
        }
    }
}
