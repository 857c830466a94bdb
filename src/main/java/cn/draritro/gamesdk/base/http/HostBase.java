/*
 * Keeps seven host addresses as process-wide static strings, along with fallback JSON host lists
 * and the locations of domain.json files. The seven address fields start as null. updateHost fills
 * exactly one of them per MyPing, chosen by the ping's type, with the ping's domain passed through
 * DoMainsUtils.addHttps. isCacheEmpty reports true until every one of the seven has been set. At
 * least seven updateHost calls, one for each type, must happen before the cache counts as filled,
 * and a later call for the same type overwrites that type's earlier address.
 */
package cn.draritro.gamesdk.base.http;

import cn.draritro.gamesdk.base.util.ping.DoMainsUtils;
import cn.draritro.gamesdk.base.util.ping.MyPing;

public class HostBase {


    // gnsdk
    public static String GNSDK_HOST ;
    /**
     * Like GNSDK_HOST, these stay null until updateHost receives a ping of the matching type.
     */
    public static String GNUSER_HOST ;
    public static String GNPAY_HOST ;

    // ucenter
    public static String KKK_UCENTER_HOST ;
    public static String KKK_KPAY_HOST ;

    /**
     * The mapping crosses over by name: KKK_RED_DOT is filled from news pings and
     * BASIC_URL_DOWNTIME from halt_notice pings.
     */
    public static String KKK_RED_DOT ;
    public static String BASIC_URL_DOWNTIME ;




    public static String DEFAULT_CDN_HOST_TEST        = "https://sdk-cdn.vendor.example/test/default/domain.json";

    public static String MAJIA_CDN_HOST               = "https://sdk-cdn.vendor.example/pro/alt/domain.json";

    public static String DEFAULT_CDN_HOST             = "https://sdk-cdn.vendor.example/pro/default/domain.json";

    public static String DEFAULT_3K_HOST_TEST         = "https://gnsdk-test.studio.example/test/default/domain.json";

    public static String MAJIA_3K_HOST                = "https://gnsdk.vendor.example/pro/alt/domain.json";

    public static String DEFAULT_3K_HOST              = "https://gnsdk.vendor.example/pro/default/domain.json";


    /**
     * Each list is JSON with a domain object holding five host arrays and a cdn object holding two
     * URL arrays. These seven keys match, once _domain or _url is dropped, the seven ping types
     * updateHost handles. The slashes in the URLs are written as escaped slashes, which JSON reads
     * as plain slashes.
     */
    public static String MAJIA_3K_HOST_LIST                 = "{\"domain\":{\"gnsdk_domain\":[\"gnsdk.vendor.example\"],\"gnuser_domain\":[\"gnuser.vendor.example\"],\"gnpay_domain\":[\"gnpay.vendor.example\"],\"ucenter_domain\":[\"ucenter.vendor.example\"],\"kpay_domain\":[\"kpay.vendor.example\"]},\"cdn\":{\"halt_notice_url\":[\"https:\\/\\/sdk-cdn.vendor.example\\/pro\\/spare\\/notice.json\"],\"news_url\":[\"https:\\/\\/sdk-cdn.vendor.example\\/pro\\/spare\\/ptatupdate.json\"]}}";
    public static String DEFAULT_3K_HOST_LIST               = "{\"domain\":{\"gnsdk_domain\":[\"gnsdk.vendor.example\"],\"gnuser_domain\":[\"gnuser.vendor.example\"],\"gnpay_domain\":[\"gnpay.vendor.example\"],\"ucenter_domain\":[\"ucenter.vendor.example\"],\"kpay_domain\":[\"kpay.vendor.example\"]},\"cdn\":{\"halt_notice_url\":[\"https:\\/\\/sdk-cdn.vendor.example\\/pro\\/default\\/notice.json\"],\"news_url\":[\"https:\\/\\/sdk-cdn.vendor.example\\/pro\\/default\\/ptatupdate.json\"]}}";
    public static String DEFAULT_3K_HOST_TEST_LIST          = "{\"domain\":{\"gnsdk_domain\":[\"gnsdk-test.studio.example\"],\"gnuser_domain\":[\"gnuser-test.studio.example\"],\"gnpay_domain\":[\"gnpay-test.studio.example\"],\"ucenter_domain\":[\"ucenter-test.studio.example\"],\"kpay_domain\":[\"kpay-test.studio.example\"]},\"cdn\":{\"halt_notice_url\":[\"https:\\/\\/gnsdk-test.studio.example\\/test\\/default\\/notice.json\"],\"news_url\":[\"https:\\/\\/gnsdk-test.studio.example\\/test\\/default\\/ptatupdate.json\"]}}";

    /**
     * A single null among the seven makes the cache count as empty. An empty string is not null,
     * so it counts as set.
     */
    public static boolean isCacheEmpty() {
        if (GNSDK_HOST == null || GNUSER_HOST == null || GNPAY_HOST == null || KKK_UCENTER_HOST == null || KKK_KPAY_HOST == null || KKK_RED_DOT == null || BASIC_URL_DOWNTIME == null) {
            return true;
        }
        return false;
    }


    /**
     * Only the field for ping.type changes. A type outside the seven cases leaves every field as
     * it was, and a null type makes the enum switch throw NullPointerException before any field is
     * written.
     */
    public static void updateHost(MyPing ping) {
        switch (ping.type) {
            case gnsdk:
                GNSDK_HOST = DoMainsUtils.addHttps(ping.domain);
                break;

            case gnuser:
                GNUSER_HOST = DoMainsUtils.addHttps(ping.domain);
                break;

            case gnpay:
                GNPAY_HOST = DoMainsUtils.addHttps(ping.domain);
                break;

            case ucenter:
                KKK_UCENTER_HOST = DoMainsUtils.addHttps(ping.domain);
                break;

            case kpay:
                KKK_KPAY_HOST = DoMainsUtils.addHttps(ping.domain);
                break;

            case halt_notice:
                BASIC_URL_DOWNTIME = DoMainsUtils.addHttps(ping.domain);
                break;

            case news:
                KKK_RED_DOT = DoMainsUtils.addHttps(ping.domain);
                break;
        }

    }
}
