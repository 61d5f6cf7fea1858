/*
 * Runs each delivered message as a task on a bounded ThreadPoolExecutor. A request is parsed and
 * handed to the registered request handler along with a response preset to success. That response
 * is then always sent back through the endpoint that delivered the request. The two handlers are
 * volatile and may be swapped at any time, and each task reads them when it runs. start() and
 * shutdown() are synchronized with each other, and start() rebuilds the pool only after a
 * shutdown, so the processor can be stopped and started again.
 */
package com.brilabex.communications.client.processor;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.exceptions.GenericHTTPException;
import com.brilabex.communications.client.IRequestHandler;
import com.brilabex.communications.client.IResponseHandler;
import com.brilabex.communications.common.contexts.RequestContext;
import com.brilabex.communications.common.endpoints.CommunicationEndpoint;
import com.brilabex.communications.common.endpoints.IMessageProcessor;
import com.brilabex.communications.common.messaging.APIRequestMessage;
import com.brilabex.communications.common.messaging.BrilabexMessage;
import com.brilabex.communications.common.messaging.ResponseMessage;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the server's requests on a thread pool (off the network thread, so a handler may
 * itself call the server): parses each request, hands it to the request handler and sends the
 * response, with the status of any exception the handler throws. Unsolicited responses go to
 * the response handler.
 */
public class ClientMessageProcessor implements IMessageProcessor {
    private static final Logger _logger = LoggerFactory.getLogger(ClientMessageProcessor.class);
    private static final AtomicInteger _threadId = new AtomicInteger();

    private final int _minThreads;
    private final int _maxThreads;
    private final int _threadTimeout;
    private final int _queueSize;
    private ThreadPoolExecutor _executor;
    private volatile IRequestHandler _requestHandler = null;
    private volatile IResponseHandler _responseHandler = null;

    public ClientMessageProcessor(int minThreads, int maxThreads, int threadTimeout, int queueSize) {
        _minThreads = minThreads;
        // ThreadPoolExecutor refuses a maximum below the core size, so the maximum is raised to
        // match. With 4 minimum and 2 maximum threads, the pool uses 4 and 4.
        _maxThreads = Math.max(minThreads, maxThreads);
        _threadTimeout = threadTimeout;
        _queueSize = queueSize;
        _executor = createExecutor();
    }

    private ThreadPoolExecutor createExecutor() {
        return new ThreadPoolExecutor(_minThreads, _maxThreads, _threadTimeout, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(Math.max(1, _queueSize)), r -> {
                    Thread thread = new Thread(r, "Client-MessageProcessor-" + _threadId.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                });
    }

    public void registerRequestHandler(IRequestHandler handler) {
        _requestHandler = handler;
    }

    public void registerResponseHandler(IResponseHandler handler) {
        _responseHandler = handler;
    }

    /** Starts a fresh pool if the last one was shut down. */
    public synchronized void start() {
        // Only a pool that was shut down is replaced; calling start on a running pool does
        // nothing.
        if (_executor.isShutdown()) {
            _executor = createExecutor();
        }
    }

    public synchronized void shutdown() throws InterruptedException {
        _executor.shutdown();
        // Waits at most the thread timeout in milliseconds. Tasks still running after that keep
        // running, and this method returns without an error.
        _executor.awaitTermination(_threadTimeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public void processMessage(CommunicationEndpoint endpoint, BrilabexMessage message) {
        // With the default abort policy, execute throws RejectedExecutionException to the caller
        // when the pool is shut down, or when the queue is full and all threads up to the maximum
        // are busy.
        _executor.execute(() -> {
            if (message instanceof APIRequestMessage) {
                handleRequest(endpoint, (APIRequestMessage) message);
            } else if (message instanceof ResponseMessage && _responseHandler != null) {
                try {
                    ((ResponseMessage) message).populateFromMessage();
                    _responseHandler.handleResponse((ResponseMessage) message);
                } catch (Exception e) {
                    _logger.error("Error handling response {}", message, e);
                }
            }
        });
    }

    private void handleRequest(CommunicationEndpoint endpoint, APIRequestMessage request) {
        RequestContext context = request.getContext();
        // The response is addressed from the request's own id, endpoint id and session id. It
        // starts as success, so a handler that returns normally only needs to fill in the result.
        ResponseMessage response = new ResponseMessage(context.getRequestId(), context.getEndpointId(), context.getSessionId(), RESTAPIConstants.StatusCode.STATUS_SUCCESS);
        try {
            // Parsing the request content happens inside the try, so malformed content is answered
            // with an error response instead of no response.
            request.getRequestContext().initializeFromBinary(request.getContent());
            _requestHandler.handleRequest(request, response);
        } catch (GenericHTTPException e) {
            setError(response, e.getStatusCode(), e.getMessage());
        } catch (Exception e) {
            _logger.error("Error handling request {}", request.getRequestContext(), e);
            setError(response, RESTAPIConstants.StatusCode.STATUS_INTERNAL_ERROR, String.valueOf(e.getMessage()));
        }
        try {
            // The response is sent whether the handler succeeded or failed. A send failure is only
            // logged, because there is no caller to report it to.
            endpoint.sendResponse(response);
        } catch (Exception e) {
            _logger.error("Unable to send response {}", response, e);
        }
    }

    private static void setError(ResponseMessage response, RESTAPIConstants.StatusCode code, String message) {
        response.getResponseContext().setResultCode(code);
        response.getResponseContext().setResultMessage(message);
        // The result is cleared so that anything the handler set before it threw is not sent along
        // with the error.
        response.getResponseContext().setResult(null);
    }
}
