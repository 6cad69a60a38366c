// Runs verify and activate against the licence server stand-in; args: release id, serial number.
import com.alnoro.drm.client.DrmClient;
import com.alnoro.drm.server.LicenseServer;

public class DrmClientExample {
    public static void main(String[] args) throws Exception {
        final LicenseServer server = new LicenseServer(0);
        System.setProperty("drm.server", server.getUrl());
        System.out.println("verify: " + DrmClient.verify(args[0], server.getPublicKey(), args[1]));
        System.out.println("activate: " + DrmClient.activate(args[0], server.getPublicKey(), args[1]));
        server.stop();
    }
}
