package panda.keyboard.emoji.commercial;

/**
 * Entry point of the rewards module. The host app hands in its env with {@link #init} before it
 * opens any screen of the module; the module reaches the host, the rewards server and the host's
 * hooks through the three getters.
 */
public class RewardSdk {
    public static boolean sDebug = false;

    private static RewardSDKEnv sEnv;
    private static Networking sNetworking;
    private static RewardSDKInterceptor sInterceptor;

    public static void init(RewardSDKEnv env) {
        sEnv = env;
    }

    public static RewardSDKEnv getRewardSDKEnv() {
        return sEnv;
    }

    public static synchronized Networking getNetworking() {
        if (sNetworking == null) {
            sNetworking = new Networking();
        }
        return sNetworking;
    }

    public static synchronized RewardSDKInterceptor getRewardSDKInterceptor() {
        if (sInterceptor == null) {
            sInterceptor = new RewardSDKInterceptor();
        }
        return sInterceptor;
    }
}
