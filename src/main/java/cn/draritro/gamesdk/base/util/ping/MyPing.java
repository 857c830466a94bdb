package cn.draritro.gamesdk.base.util.ping;

import cn.draritro.gamesdk.base.http.HttpUtil;

/**
 * One candidate domain of one host type. HostBase.updateHost stores a reachable one.
 */
public class MyPing {

    /**
     * Host types. The first five come from the list's "domain" section as NAME_domain, the last
     * two from its "cdn" section as NAME_url.
     */
    public enum Type {
        gnsdk, gnuser, gnpay, ucenter, kpay, halt_notice, news
    }

    public final Type type;
    public final String domain;

    public MyPing(Type type, String domain) {
        this.type = type;
        this.domain = domain;
    }

    /**
     * Probes the domain with an HTTP GET of DoMainsUtils.addHttps(domain). Reachable means a 2xx
     * or 3xx answer. Blocks: call it off the main thread.
     */
    public boolean ping() {
        int status = HttpUtil.get(DoMainsUtils.addHttps(domain));
        return status >= 200 && status < 400;
    }

    @Override
    public String toString() {
        return type + " " + domain;
    }
}
