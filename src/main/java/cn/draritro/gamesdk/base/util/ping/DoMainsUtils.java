package cn.draritro.gamesdk.base.util.ping;

public class DoMainsUtils {

    /**
     * A full URL for a domain: a string that already has a scheme stays as it is, otherwise
     * "https://" is put in front. null stays null.
     */
    public static String addHttps(String domain) {
        if (domain == null || domain.contains("://")) {
            return domain;
        }
        return "https://" + domain;
    }
}
