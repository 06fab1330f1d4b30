// Stands in for the receipt host framework: where the host's transport connects to.
package kd.ebg.egf.common.framework.communication;

public class ConnectionFactory {

    private final String host;
    private final int port;

    public ConnectionFactory(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
