// Build step for the stand-in server (stubs/server): makes, once per build directory, the TLS key it
// answers the app's HTTPS hosts with, and the truststore that the test JVM trusts it through.
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class Keys {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        Path keys = target.resolve("standin-keys.p12");
        Path trust = target.resolve("standin-trust.p12");
        if (Files.exists(keys) && Files.exists(trust)) return;
        Files.createDirectories(target);
        Files.deleteIfExists(keys);
        Files.deleteIfExists(trust);
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Path cert = target.resolve("standin.cer");
        run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stand-in server", "-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", "standin",
                "-ext", "SAN=dns:rest.store.example,dns:portalrh.loja.example,dns:api.credsystem.com.br,dns:*.identity.oraclecloud.com");
        run(keytool, "-exportcert", "-alias", "standin", "-keystore", keys.toString(), "-storepass", "standin", "-file", cert.toString());
        run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert.toString(), "-storetype", "PKCS12",
                "-keystore", trust.toString(), "-storepass", "standin");
    }

    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(List.of(command)).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + String.join(" ", command));
    }
}
