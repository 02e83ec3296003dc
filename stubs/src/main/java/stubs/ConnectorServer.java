/*
 * Stands in for the connector's server, which can't be had here: it logs in one user, then answers
 * NOOP with OK.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectorServer implements AutoCloseable {

    private final ServerSocket serverSocket;
    private final String user;
    private final String password;
    private final Set<Socket> sessions = ConcurrentHashMap.newKeySet();
    private final Thread acceptor = new Thread(this::accept);

    /**
     * Starts listening.
     *
     * @param port the port, 0 for any free one
     */
    public ConnectorServer(int port, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        serverSocket = new ServerSocket(port);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                sessions.add(socket);
                new Thread(() -> serve(socket)).start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket socket) {
        String loggedIn = null;
        try (Socket session = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(session.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(session.getOutputStream(), StandardCharsets.UTF_8);
            String[] login = String.valueOf(in.readLine()).split("\t", -1);
            if (login.length != 4 || !login[0].equals(user) || !login[1].equals(password)) {
                System.out.println("Login refused: " + login[0]);
                answer(out, "KO");
                return;
            }
            loggedIn = user;
            System.out.println("Login: " + user + ", env " + login[2] + ", CCSID " + login[3]);
            answer(out, "OK");
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                answer(out, "NOOP".equals(line) ? "OK" : "KO");
            }
        } catch (IOException e) {
            // dropped by close()
        } finally {
            sessions.remove(socket);
            if (loggedIn != null) {
                System.out.println("Logout: " + loggedIn);
            }
        }
    }

    private static void answer(Writer out, String line) throws IOException {
        out.write(line + "\n");
        out.flush();
    }

    /**
     * Stops listening and drops every open session; the port is free when it returns.
     */
    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Socket socket : sessions) {
            socket.close();
        }
        try {
            // the listening socket is released only once its blocked accept has returned
            acceptor.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts a server with the arguments PORT USER PASSWORD; it runs until stopped.
     */
    public static void main(String[] args) throws IOException {
        ConnectorServer server = new ConnectorServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Listening on port " + server.getPort());
    }
}
