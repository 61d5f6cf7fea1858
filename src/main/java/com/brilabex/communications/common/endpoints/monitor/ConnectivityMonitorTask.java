package com.brilabex.communications.common.endpoints.monitor;

import com.brilabex.communications.client.endpoints.ClientCommunicationEndpoint;
import com.brilabex.communications.common.endpoints.EndpointConnectException;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitors one endpoint. Below 100% it runs a duty cycle: the connection is held for the first
 * part of each period and closed for the rest.
 */
public final class ConnectivityMonitorTask implements Runnable {
    /**
     * Timings in milliseconds: poll pending requests every 200, give up on them after 10000, and
     * check the connection every 1000.
     */
    private static final long PENDING_REQ_POLL = 200;
    private static final long PENDING_REQ_TIME = 10000;
    private static final int REFILL_POLL = 1000;
    private static final Logger _logger = LoggerFactory.getLogger(ConnectivityMonitorTask.class);

    private ClientCommunicationEndpoint endpoint = null;
    /**
     * Stored in milliseconds. nextDelay starts at 0, so the first reconnect attempt is not
     * delayed.
     */
    private int reconnectDelay;
    private int nextDelay;
    private AtomicLong cycleTimeElapsed;
    private CycleParameters dutyCycleParameters;

    /**
     * Monitors the connectivity of a BrilaBex communication endpoint.
     * @param endpoint A BrilaBex communication endpoint.
     * @param reconnectDelay Number of seconds to wait before attempting a reconnect on error.
     */
    public ConnectivityMonitorTask(ClientCommunicationEndpoint endpoint, int reconnectDelay) {
        if (_logger.isDebugEnabled()) {
            _logger.debug("Initializing CommunicationEndpoint Connection Monitor...");
        }

        // Seconds to milliseconds: 5 becomes 5000.
        this.reconnectDelay = reconnectDelay * 1000;
        this.nextDelay = 0;
        this.endpoint = endpoint;
        cycleTimeElapsed = new AtomicLong(0);
        dutyCycleParameters = new CycleParameters();
    }

    /**
     * Converts back to seconds, but only for log messages.
     */
    private int getReconnectDelay() {
        return this.reconnectDelay / 1000;
    }

    /**
     * Set the duty cycle characteristics.
     * <p/>
     * Setting the duty cycle to completely disable the connection will prevent any connections from being refilled.
     *
     * @param dutyCyclePeriod             The amount of time, in seconds, that each duty cycle should run. Must be greater than the connection
     *                                    check rate (see note below). This value does not account for the time it takes to reconnect.
     * @param targetConnectedPercentage   As a whole number, between 0-100, the percentage of time that the the connection to the BrilaBex server
     *                                    should be maintained while each duty cycle runs. In order to always maintain the connection, pass in 100.
     *                                    In order to terminate the connection, only pass in 0 (zero).
     * @throws IllegalArgumentException If the cycle period or connection duration is not greater than
     *                                 {@link ConnectivityMonitorTask#REFILL_POLL} while intending to allow connections.
     */
    public void setDutyCycleParameters(int dutyCyclePeriod, int targetConnectedPercentage) {
        // Example: a 60 s period at 25% gives 15000 ms connected and 45000 ms disconnected.
        double targetConnectedTime = dutyCyclePeriod * 1000.0 * (targetConnectedPercentage / 100.0);

        // 0 is OK. 100 is OK. Anything in between is not OK if it's not enough time to connect.
        if (targetConnectedPercentage < 0 || targetConnectedPercentage > 100)
            throw new IllegalArgumentException("The duty cycle percentage must be between 0 and 100.");
            //  The connection check rate (REFILL_POLL) period has a length, and needs to fit twice into the duty cycle period.
            //  Those fractions of a length should sum to less than one length. In other words, the connection check periods
            //  shouldn't overlap.
        if (targetConnectedPercentage > 0 && targetConnectedPercentage < 100 &&
            (REFILL_POLL >= targetConnectedTime ||
             REFILL_POLL >= (dutyCyclePeriod * 1000) - targetConnectedTime) )
            throw new IllegalArgumentException("The duty cycle period and calculated connection duration, must be greater " +
                                               "than the connection check rate of " + REFILL_POLL);
        this.dutyCycleParameters.set(dutyCyclePeriod * 1000.0, targetConnectedPercentage);
    }

    // Waits a bounded time for pending requests, then closes the endpoint.
    private void dutyCycleOff() {
        if (this.isConnected()) {
            _logger.debug("Entering duty cycle OFF");
            long pendingSleepEnd = System.currentTimeMillis() + PENDING_REQ_TIME;
            try {
                while (this.endpoint.hasPendingRequests()) {
                    if (System.currentTimeMillis() > pendingSleepEnd) {
                        _logger.warn("Abandoning pending requests. Waited {} ms before switching duty cycle off.",
                                     PENDING_REQ_TIME);
                        break;
                    }
                    Thread.sleep(PENDING_REQ_POLL);
                }
            } catch (InterruptedException e) {
                _logger.warn("Interrupted while waiting for pending requests to terminate", e);
                Thread.currentThread().interrupt();
            } finally {
                this.endpoint.close();
                this.nextDelay = 0;
            }
        } else {
            _logger.trace("Skip entering duty cycle OFF - not connected");
        }
    }

    // Attempts to reconnect the endpoint if it is not connected.
    private void dutyCycleOn() {
        boolean epOriginalConnectionState = this.isConnected();
        if (!epOriginalConnectionState) {
            if (_logger.isDebugEnabled()) {
                _logger.debug("Entering duty cycle ON");
            }
            try {
                if (_logger.isInfoEnabled() && !epOriginalConnectionState) {
                    _logger.info("Endpoint not connected [name: {}, id: {}]. Attempting [re]connect...",
                                 this.endpoint.getName(), this.endpoint.getId());
                }

                //  Wait the reconnect delay after the first attempt.
                Thread.sleep(this.nextDelay);
                // nextDelay is raised to the reconnect delay before refillConnections, so a failed
                // attempt is also followed by the delay.
                this.nextDelay = this.reconnectDelay;
                this.endpoint.refillConnections();

                if (_logger.isInfoEnabled() && !epOriginalConnectionState) {
                    if (this.endpoint.isConnected())
                        _logger.info("Endpoint reconnected [name: {}, id: {}]", this.endpoint.getName(), this.endpoint.getId());
                    else
                        _logger.info("Endpoint reconnection was unsuccessful [name: {}, id: {}]", this.endpoint.getName(),
                                     this.endpoint.getId());
                }
            } catch (EndpointConnectException x) {
                Object[] logParams = {this.endpoint.getName(), this.endpoint.getId(), getReconnectDelay(), x.getMessage()};
                _logger.warn("Endpoint [name: {}, id: {}] reconnect failed [retry in: {} secs]: {}", logParams);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                Object[] logParams = {this.endpoint.getName(), this.endpoint.getId(), getReconnectDelay(), e.getMessage()};
                _logger.warn("Endpoint [name: {}, id: {}] reconnect failed [retry in: {} secs]: {}", logParams);
            }
        } else {
            _logger.trace("Skip entering duty cycle ON - already connected");
        }
    }

    /**
     * Calls out to the endpoint to find out it's connection state.
     * @return the connected state
     */
    public boolean isConnected() {
        return this.endpoint.isConnected();
    }

    /**
     * Resets the elapsed time of the current duty cycle to zero.
     */
    public void resetDutyCycle() {
        _logger.debug("Resetting duty cycle");
        this.cycleTimeElapsed.set(0);
    }

    // **************************************************************************************************************************************
    //  *                                run     
    // **************************************************************************************************************************************

    @Override
    public void run() {
        this.resetDutyCycle();
        boolean monitor = true;
        long lastIteration = System.currentTimeMillis();

        while (monitor) {
            // The period and percentage are read together under the parameters' lock once per
            // pass. A change from setDutyCycleParameters takes effect on the next pass.
            HashMap<String, Double> cycleParameters = this.dutyCycleParameters.get();
            double dutyCyclePeriod = cycleParameters.get(CycleParameters.DUTY_CYCLE_PERIOD);
            double targetConnectedPercentage = cycleParameters.get(CycleParameters.DUTY_CYCLE_TARGET_CONNECTED_PERCENT);
            double targetConnectedTime = dutyCyclePeriod * (targetConnectedPercentage / 100.0);

            try {
                // At 100% no time is tracked; the endpoint is simply kept connected.
                if (targetConnectedPercentage < 100) {
                    // Example: a 120000 ms period at 50% stays ON until 60000 ms have elapsed,
                    // then OFF until 120000 ms, then the cycle resets.
                    if (this.cycleTimeElapsed.doubleValue() >= targetConnectedTime) {
                        dutyCycleOff();
                    } else {
                        dutyCycleOn();
                    }
                    if (this.cycleTimeElapsed.doubleValue() >= dutyCyclePeriod) {
                        this.resetDutyCycle();
                        // Restarting the clock keeps time from before the reset out of the new
                        // cycle.
                        lastIteration = System.currentTimeMillis();
                    }
                    // The added time covers the previous 1000 ms sleep plus any time spent
                    // reconnecting or waiting on pending requests.
                    this.cycleTimeElapsed.addAndGet(System.currentTimeMillis() - lastIteration);
                    lastIteration = System.currentTimeMillis();
                } else {
                    dutyCycleOn();
                }

                //  Wait and then check status again.
                Thread.sleep(REFILL_POLL);

            } catch (InterruptedException e) {
                monitor = false;
                if (_logger.isInfoEnabled())
                    _logger.info("CommunicationEndpoint Monitor was interrupted, system is probably shutting down");
            } catch (Exception x) {
                // Unlike the interrupt case, any other exception also ends this monitor.
                monitor = false;
                _logger.error("Error occurred while monitoring CommunicationEndpoint(s)", x);
            }
        }

        if (_logger.isInfoEnabled())
            _logger.info("CommunicationEndpoint Monitor - exiting");
    }

    /**
     * Holds the period in milliseconds and the percentage. Set and get are synchronized so a
     * caller never sees one value without the other. Defaults are 120000 ms at 100%.
     */
    private class CycleParameters {
        /**
         * The duty cycle percentage with which the connection will be kept open as a whole number between 0 to 100 inclusive.
         */
        private static final int DUTY_CYCLE_PERCENTAGE_DEFAULT = 100;
        /**
         * The hash map key for the duty cycle period. This value indicates the amount of time, in milliseconds, to wait before kicking off
         * another duty cycle. The period does not account for connection time.
         */
        public static final String DUTY_CYCLE_PERIOD = "period";
        /**
         * The default duty cycle period in milliseconds:
         */
        private static final int DUTY_CYCLE_PERIOD_DEFAULT = 2 * 60 * 1000;
        /**
         * The hash map key for the targeted connected percent within each duty cycle.
         */
        public static final String DUTY_CYCLE_TARGET_CONNECTED_PERCENT = "targetConnectedPercent";
        private double dutyCycleConnectedPercentage;
        private double dutyCyclePeriod;

        /**
         *  Hold the duty cycle and duty cycle percentage of connected time with default values.
         */
        public CycleParameters() {
            this(DUTY_CYCLE_PERIOD_DEFAULT, DUTY_CYCLE_PERCENTAGE_DEFAULT);
        }

        /**
         *  Hold the duty cycle and duty cycle percentage of connected time.
         * @param dutyCyclePeriod An amount of time in milliseconds for which a cycle should receive approximately dutyCyclePercentage
         * of connected time. It's up to the caller to decide if the period is long or short enough.
         * @param targetConnectedPercentage A percentage as a whole number representing the amount of time that each duty cycle at least tries to connect.
         * Values must be 100 &gt;= dutyCyclePercentage &gt;= 0.
         */
        public CycleParameters(double dutyCyclePeriod, double targetConnectedPercentage) {
            set(dutyCyclePeriod, targetConnectedPercentage);
        }

        /**
         * Set the duty cycle parameters.
         * @see CycleParameters#CycleParameters(double, double)
         */
        synchronized public void set(double dutyCyclePeriod, double targetConnectedPercentage) {
            this.dutyCyclePeriod = dutyCyclePeriod;
            this.dutyCycleConnectedPercentage = targetConnectedPercentage;
        }

        /**
         * Return the duty cycle parameters.
         * @return A hash map, keys of which are made up with constants of this class.
         * @see CycleParameters#DUTY_CYCLE_PERIOD
         * @see CycleParameters#DUTY_CYCLE_TARGET_CONNECTED_PERCENT
         */
        synchronized public HashMap<String, Double> get() {
            HashMap<String, Double> result = new HashMap<String, Double>();
            result.put(DUTY_CYCLE_PERIOD, this.dutyCyclePeriod);
            result.put(DUTY_CYCLE_TARGET_CONNECTED_PERCENT, this.dutyCycleConnectedPercentage);
            return result;
        }

        /**
         * Return the amount of time in milliseconds to remain connected during a duty cycle,
         * as determined by the duty cycle period and the target connected percentage.
         * @return The sum of the milliseconds that each duty cycle period should spend remaining connected.
         */
        public double getTargetConnectedTime() {
            // Example: 120000 * (25 / 100.0) = 30000 ms connected per cycle.
            return this.dutyCyclePeriod * (this.dutyCycleConnectedPercentage / 100.0);
        }
    }
}
