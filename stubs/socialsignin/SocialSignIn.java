// Stand-in for the social sign-in SDKs (Facebook, Google, Twitter, Naver, Huawei, Play Games):
// each platform has one signed-in player; a sign-in hands out a fresh access token for that
// player, which the account server stand-in can check with verify. Nothing leaves this process.
package socialsignin;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SocialSignIn {

    public interface Callback {
        void onSignedIn(Map<String, String> profile);

        void onFailed(String reason);
    }

    /** platform -> {uid, name, email} of the player signed in there. */
    private static final Map<String, String[]> players = new ConcurrentHashMap<>();
    /** platform -> why the next sign-ins there fail. */
    private static final Map<String, String> failures = new ConcurrentHashMap<>();
    /** access token -> "platform:uid". */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    private SocialSignIn() {
    }

    /** Sets the player that signs in on the platform. */
    public static void setPlayer(String platform, String uid, String name, String email) {
        players.put(platform, new String[]{uid, name, email});
    }

    /** Makes sign-ins on the platform fail with the reason; null lets them succeed again. */
    public static void setFailure(String platform, String reason) {
        if (reason == null) {
            failures.remove(platform);
        } else {
            failures.put(platform, reason);
        }
    }

    /** The uid that the token was given for on the platform, or null. */
    public static String verify(String platform, String accessToken) {
        String owner = accessToken == null ? null : tokens.get(accessToken);
        return owner != null && owner.startsWith(platform + ":") ? owner.substring(platform.length() + 1) : null;
    }

    /** Signs in on the platform and answers on the main thread, as the platforms' SDKs do. */
    public static void signIn(final String platform, final Callback callback) {
        final String failure = failures.get(platform);
        final Map<String, String> profile = new HashMap<>();
        if (failure == null) {
            String[] player = players.get(platform);
            if (player == null) {
                String uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
                player = new String[]{uid, platform + " player " + uid.substring(0, 4), uid + "@" + platform + ".invalid"};
                players.put(platform, player);
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, platform + ":" + player[0]);
            profile.put("uid", player[0]);
            profile.put("access_token", token);
            profile.put("name", player[1]);
            profile.put("email", player[2]);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    callback.onSignedIn(profile);
                } else {
                    callback.onFailed(failure);
                }
            }
        });
    }
}
