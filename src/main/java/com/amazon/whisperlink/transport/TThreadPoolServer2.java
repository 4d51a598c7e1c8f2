package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.util.Log;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.server.TServer;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Server which hands each accepted client to a worker thread from a pool and
 * keeps track of the transport each worker thread is serving.
 */
public class TThreadPoolServer2 extends TServer {
    /**
     * Stores the transports for the active threads processing a request on
     * behalf of the client.
     */
    private Hashtable<Thread, TTransport> activeConns = new Hashtable<Thread, TTransport>();
    private final static String TAG = "TThreadPoolServer2";

    /**
     * A boolean value indicating whether the Server has been stopped.
     */
    private volatile boolean stopped_;
    /**
     * How long to wait for pending workers when the server stops.
     */
    private final TimeUnit stopTimeoutUnit;

    private final long stopTimeoutVal;
    /**
     * ExecutorService which runs a Runnable (WorkerProcess) when a new accept
     * operation returns a new client TTransport.
     */
    private ExecutorService executorService_;


    public TThreadPoolServer2(Args args) {
        this(null, args);
    }

    /**
     * Constructs a new thread pool server to listen on the ServerTransport
     * given in the arguments.
     *
     * @param activeConns Table to record the transport of each active worker thread
     * @param args Comprehensive parameter list
     */
    public TThreadPoolServer2(Hashtable<Thread, TTransport> activeConns, Args args) {
        super(args);

        // A SynchronousQueue holds no tasks. Each execute either hands the client to an idle
        // worker or starts a new thread, up to maxWorkerThreads.
        SynchronousQueue<Runnable> executorQueue =
                new SynchronousQueue<Runnable>();

        this.stopTimeoutUnit = args.stopTimeoutUnit;
        this.stopTimeoutVal = args.stopTimeoutVal;

        // Threads above minWorkerThreads are dropped after 60 idle seconds. ThreadPoolExecutor
        // throws IllegalArgumentException if the minimum is negative or above the maximum.
        executorService_ = new ThreadPoolExecutor(
                args.minWorkerThreads, args.maxWorkerThreads, 60,
                TimeUnit.SECONDS, executorQueue);

        // A table passed by the caller is shared, so code outside the server can see which
        // transport each worker thread serves. With null, the private table is kept.
        if (activeConns != null) {
            this.activeConns = activeConns;
        }
    }

    public TTransport currentTransport() {
        if (activeConns == null) {
            return null;
        }
        // Returns null when the calling thread is not a worker currently serving a client.
        return activeConns.get(Thread.currentThread());
    }

    /**
     * Listens on the ServerTransport to serve requests. The server polls for a
     * ServerTransport accept().  For each client TTransport the ThreadPool
     * executor submits a WorkerProcess to be run in future. This isolates the
     * accept loop from actually doing work on the request.
     */
    @Override
    public void serve() {
        try {
            serverTransport_.listen();
        } catch (TTransportException ttx) {
            Log.error(TAG, "Error occurred during listening.", ttx);
            // On a listen failure, serving is never set and the executor is not shut down.
            return;
        }

        // Cleared each time serve starts, before any client is accepted.
        stopped_ = false;
        setServing(true);

        while (!stopped_) {
            try {
                Log.debug(TAG, "before accept, server transport=" + serverTransport_);
                TTransport client = serverTransport_.accept();
                // A null client is skipped, and the loop checks stopped_ again.
                if (client != null) {
                    Log.debug(TAG, "creating worker process");
                    WorkerProcess wp = new WorkerProcess(client);

                    /**
                     * Submit the WorkerProcess to the ExecutorService.
                     */
                    try {
                        executorService_.execute(wp);
                    } catch (RejectedExecutionException ree) {
                        /**
                         * If there are no resources left to create a new
                         * worker, just process it directly
                         */
                        wp.run();
                    }
                }
                Log.debug(TAG, "after accept, server transport=" + serverTransport_);
            } catch (TTransportException ttx) {
                // stop() interrupts the transport, which makes accept throw. The warning is
                // skipped when that is the cause.
                if (!stopped_) {
                    Log.warning(TAG,
                            "Transport error occurred during acceptance of message.", ttx);
                }
            }
        }

        // Shut down the executor service, and wait some more time for pending
        // service to be completed.
        executorService_.shutdown();
        long timeout = this.stopTimeoutUnit.toMillis(this.stopTimeoutVal);
        long now = System.currentTimeMillis();
        // Waits at most the stop timeout in total. An interrupt takes the time already spent off
        // the remaining wait and retries, so 60 seconds gives 60000 ms, and an interrupt after
        // 20000 ms leaves 40000 ms. The loop ends whether or not the workers finished.
        while (timeout >= 0) {
            try {
                executorService_.awaitTermination(timeout,
                        TimeUnit.MILLISECONDS);
                break;
            } catch (InterruptedException ix) {
                long newnow = System.currentTimeMillis();
                timeout -= (newnow - now);
                now = newnow;
            }
        }

        setServing(false);
    }

    /**
     * Stop the server: ends the accept loop and interrupts the server
     * transport. Clients with a connection still open may keep being served
     * until their current processing ends.
     */
    @Override
    public void stop() {
        stopped_ = true;
        // Wakes a blocked accept so the loop sees stopped_ and exits.
        serverTransport_.interrupt();
    }

    /**
     * Options for the server
     */
    public static class Args extends AbstractServerArgs<Args> {
        public int minWorkerThreads = 5;
        /**
         * With this default and the hand-off queue, a new thread is started for every client that
         * arrives while all workers are busy.
         */
        public int maxWorkerThreads = Integer.MAX_VALUE;
        public int stopTimeoutVal = 60;
        public TimeUnit stopTimeoutUnit = TimeUnit.SECONDS;

        public Args(TServerTransport transport) {
            super(transport);
        }

        public Args maxWorkerThreads(int n) {
            maxWorkerThreads = n;
            return this;
        }

        public Args minWorkerThreads(int n) {
            minWorkerThreads = n;
            return this;
        }
    }

    private class WorkerProcess implements Runnable {

        /**
         * Client that this services.
         */
        private TTransport client;

        /**
         * Default constructor.
         *
         * @param client Transport to process
         */
        private WorkerProcess(TTransport client) {
            this.client = client;
        }

        /**
         * Processes messages from the client until the server stops or the
         * processor reports no more work.
         */
        @Override
        public void run() {
            TProcessor processor = null;
            TTransport inputTransport = client;
            TTransport outputTransport = null;
            TProtocol inputProtocol = null;
            TProtocol outputProtocol = null;

            Thread curThread = null;

            try {
                processor = processorFactory_.getProcessor(client);
                if (processor == null) {
                    Log.error(TAG , "NULL Processor!! " + client);
                    client.close();
                    return;
                }
                // The transport factories are called, but the client transport itself is used.
                inputTransportFactory_.getTransport(client);
                inputTransport = client;
                outputTransportFactory_.getTransport(client);
                outputTransport = client;
                inputProtocol = inputProtocolFactory_.getProtocol(inputTransport);
                outputProtocol = outputProtocolFactory_.getProtocol(outputTransport);

                curThread = Thread.currentThread();
                final Thread currentThread = curThread;

                // Registered only after the processor and protocols exist. If anything fails
                // earlier, curThread stays null and nothing is removed in the finally blocks.
                activeConns.put(currentThread, client);
                // A WhisperLink client waits for the response headers before it sends a request.
                if (client instanceof TWhisperLinkTransport) {
                    ((TWhisperLinkTransport) client).checkAndWrite();
                }

                // we check stopped_ first to make sure we're not supposed to be shutting
                // down. this is necessary for graceful shutdown.
                while (!stopped_ && processor.process(inputProtocol, outputProtocol)) {
                }
            } catch (TTransportException ttx) {
                // Assume the client died and continue silently
                try {
                    // END_OF_FILE means the client closed the connection, so it is only logged at
                    // debug level.
                    if (ttx.getType() == TTransportException.END_OF_FILE) {
                        Log.debug(TAG, "Client closed connection, stopping processor:"
                                + processor);
                    } else {
                        Log.debug(TAG, "Processor died, processor:"
                                + processor, ttx);
                    }
                } finally {
                    if (curThread != null) {
                        activeConns.remove(curThread);
                    }
                }
            } catch (TException tx) {
                Log.error(TAG, "Thrift error occurred during processing of message.",
                        tx);
            } catch (Exception x) {
                Log.error(TAG, "Error occurred during processing of message.", x);
            } finally {
                if (curThread != null) {
                    activeConns.remove(curThread);
                }
            }

            // Input and output transport are both the client transport, so both closes act on the
            // same object.
            if (inputTransport != null) {
                inputTransport.close();
            }

            if (outputTransport != null) {
                outputTransport.close();
            }
        }
    }
}
