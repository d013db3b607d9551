/*
 * Holds a fixed set of OkHttp clients, one per available processor, built once in the static
 * initializer from createBuilder and handed out in rotation by getInstance. Each client has
 * 30-second connect and read timeouts, keeps no idle connection for reuse, and resolves hosts to
 * IPv4 addresses only.
 */
package jp.ixrivo.app.common.util.http;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dns;
import okhttp3.OkHttpClient;

/**
 * Provider class for MW shared instances of {@code OkHttpClient}.
 */
public class MwHttpClient {

    private static List<OkHttpClient> sInstanceList  = new ArrayList<>();
    private static int                sInstanceIndex = 0;
    private static int                sInstanceNum   = 0;
    static {
        // availableProcessors never returns less than 1, so the list is never empty and
        // getInstance always has an element at index 0.
        sInstanceNum = Runtime.getRuntime().availableProcessors();
        for(int i = 0; i < sInstanceNum; i++) {
            sInstanceList.add(createBuilder().build());
        }
    }

    protected MwHttpClient() {
        // Do not delete.
    }

    public static synchronized OkHttpClient getInstance() {
        // Reads and then advances the index before wrapping it: with 4 clients, successive calls
        // return indices 0, 1, 2, 3, 0; synchronized keeps two threads from reading the same index
        // or skipping the wrap.
        OkHttpClient mInstance = sInstanceList.get(sInstanceIndex++);
        if(sInstanceIndex >= sInstanceNum) {
            sInstanceIndex = 0;
        }
        return mInstance;
    }

    public static OkHttpClient.Builder createBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.connectionPool(new ConnectionPool(0, 1, TimeUnit.MILLISECONDS));
        // IPv6 results are dropped, so a host with only IPv6 addresses yields an empty list.
        builder.dns(hostname -> {
            List<InetAddress> lookup = Dns.SYSTEM.lookup(hostname);
            List<InetAddress> result = new ArrayList<>();
            for(InetAddress inetAddress : lookup) {
                if(inetAddress instanceof Inet4Address) {
                    result.add(inetAddress);
                }
            }
            return result;
        });

        return builder;
    }
}
