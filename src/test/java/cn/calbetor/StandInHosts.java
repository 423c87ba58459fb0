package cn.calbetor;

import cn.calbetor.ctrl.http.HostConfig;
import standin.StandInServer;

/** Points the card SDK's three hosts (HostConfig.hosts) at the in-process stand-in server. */
public final class StandInHosts {
    public static final String PKEY = "ZZB-CARD-01";
    public static final String SECRET = "s3cr3t-card-key";

    public static void use() {
        String base = StandInServer.base();
        HostConfig.hosts.put(0, base + "/ocr/sdk/index.php");
        HostConfig.hosts.put(1, base + "/ocr/upload/index.php");
        HostConfig.hosts.put(3, base + "/ocr/show/index.php");
    }
}
