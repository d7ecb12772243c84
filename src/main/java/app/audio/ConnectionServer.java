/*
 * Accepts TCP connections on a configurable port, wraps each one in a SocketAudioStream tied to
 * the current AudioEngine, and keeps the streams in a queue. One shared instance is created lazily
 * under a lock. start opens the socket and launches two workers: a thread that accepts clients up
 * to maxConnections, and a timer that drops streams no longer ready once a second. Both workers
 * notify the listener. stop tears all of it down, and restart or a port change reruns start only
 * while the server has a running accept thread.
 */
package app.audio;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Server implementation that accepts incoming socket connections.
 */
public class ConnectionServer {

    private static ConnectionServer instance = null;
    private ServerSocket serverSocket;
    private final LinkedBlockingQueue<SocketAudioStream> connections;
    private Thread acceptThread;
    private ConnectionListener listener;
    private Timer timer;
    private AudioEngine engine;
    private InetAddress bindAddress;

    private int port;
    /**
     * Serves as both the accept limit and the socket backlog; with 1, a second client is closed at
     * once while one stream is queued.
     */
    private int maxConnections = 1;

    private static final Object LOCK = new Object();

    /**
     * This class is implemented as singleton. This constructor prevents
     * instantiation.
     */
    private ConnectionServer() {
        engine = null;
        connections = new LinkedBlockingQueue<>();
    }

    public static ConnectionServer getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ConnectionServer();
                }
            }
        }
        return instance;
    }

    public synchronized void start() throws IOException {
        // Only one accept thread may run, so calling start while it is alive does nothing.
        if (acceptThread == null || (acceptThread != null && !acceptThread.isAlive())) {
            // Streams left over from a previous run are discarded.
            connections.clear();

            // A null bindAddress listens on all local addresses, and port 0 picks a free port.
            serverSocket = new ServerSocket(port, maxConnections, bindAddress);
            serverSocket.setReuseAddress(true);
            acceptThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Interrupting alone does not unblock accept; the loop ends once stop closes
                    // the socket, which makes accept throw and the isClosed check fail.
                    while (serverSocket.isClosed() == false && !Thread.currentThread().isInterrupted()) {
                        try {
                            // accept connection
                            Socket connection = serverSocket.accept();

                            // guard connection limits
                            if (connections.size() < maxConnections) {
                                connection.setKeepAlive(true);

                                // Each stream gets the engine current at accept time, so a later
                                // setEngine does not affect existing streams.
                                connections.add(new SocketAudioStream(connection, engine));

                                // notify listener
                                if (listener != null) {
                                    listener.refresh();
                                }
                            } else {
                                // close connection
                                connection.close();
                            }
                        } catch (IOException ex) {
                        }
                    }
                }
            }
            );

            timer = new Timer();
            // Runs first after one second and then every second.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // check connections for broken state
                    for (final SocketAudioStream stream : connections) {
                        if (!stream.isReady()) {
                            // LinkedBlockingQueue iterators are weakly consistent, so removing
                            // during the loop does not throw.
                            connections.remove(stream);

                            // notify listener
                            if (listener != null) {
                                listener.refresh();
                            }
                        }
                    }
                }
            }, 1000, 1000);

            acceptThread.start();
        }
    }

    public synchronized void stop() {
        if (acceptThread != null && acceptThread.isAlive()) {
            // stop timer
            timer.cancel();
            timer = null;

            // signal interruption to thread
            acceptThread.interrupt();

            try {
                // Streams are stopped but stay queued until the next start clears the queue.
                for (final SocketAudioStream connection : connections) {
                    connection.stop();
                }

                serverSocket.close();
            } catch (final IOException ex) {
            }

            // Clearing the thread lets start open a new socket, and it makes restart after stop do
            // nothing.
            acceptThread = null;
        }
    }

    public void restart() {
        try {
            // Only a started server is restarted; if start fails, the IOException is dropped and
            // the server stays stopped.
            if (acceptThread != null) {
                stop();
                start();
            }
        } catch (final IOException ex) {
        }
    }

    public void setListener(final ConnectionListener listener) {
        this.listener = listener;
    }

    public void setPort(final int port) {
        // Setting the same port does nothing; a new port is only stored on a stopped server and
        // takes effect at once on a running one.
        if (this.port != port) {
            this.port = port;
            restart();
        }
    }

    public void setEngine(final AudioEngine engine) {
        this.engine = engine;
    }
}
