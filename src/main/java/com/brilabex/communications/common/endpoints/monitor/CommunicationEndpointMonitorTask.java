/*
 * Keeps a list of client endpoints connected by polling them on one thread until it is
 * interrupted. Each pass records whether each endpoint was connected, asks it to refill its
 * connections, and logs a reconnect outcome only for endpoints that were down. A failure on one
 * endpoint is logged and the pass moves on to the next. Between passes it sleeps for the delay in
 * seconds, and an InterruptedException ends the loop.
 */
package com.brilabex.communications.common.endpoints.monitor;

import com.brilabex.communications.client.endpoints.ClientCommunicationEndpoint;
import com.brilabex.communications.common.endpoints.EndpointConnectException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//  **************************************************************************************************************************************
//  *     CommunicationEndpointMonitorTask  - A class responsible for monitoring the connectivity of BrilaBex communication endpoints.
//  **************************************************************************************************************************************
public final class CommunicationEndpointMonitorTask implements Runnable {
  private static Logger _logger = LoggerFactory.getLogger(CommunicationEndpointMonitorTask.class);
  /**
   * Poll interval in seconds; run multiplies it by 1000 for Thread.sleep, so the default of 10
   * gives a 10000 ms pause between passes.
   */
  private int _delay = 10;
  /**
   * Each pass iterates whatever this list holds at that moment.
   */
  private List<ClientCommunicationEndpoint> _endpoints = null; 

  // **************************************************************************************************************************************
  //  *                                        Constructor CommunicationEndpointMonitorTask  
  // **************************************************************************************************************************************
  public CommunicationEndpointMonitorTask(List<ClientCommunicationEndpoint> endpoints) {
    if (_logger.isDebugEnabled()) {
      _logger.debug("Initializing CommunicationEndpoint Connection Monitor...");
    }
    // Stores the caller's list reference itself rather than a copy.
    _endpoints = endpoints;
  }

  // **************************************************************************************************************************************
  //  *                                    Constructor CommunicationEndpointMonitorTask  w/delay
  // **************************************************************************************************************************************
  public CommunicationEndpointMonitorTask(List<ClientCommunicationEndpoint> endpoints, int delay){
    if (_logger.isDebugEnabled()) {
      _logger.debug("Initializing CommunicationEndpoint Connection Monitor...");
    }
    _endpoints = endpoints;
    // The delay is in seconds and is also reported in the retry warning.
    _delay = delay;
  }

  // **************************************************************************************************************************************
  //  *                                    getEndpoints
  // **************************************************************************************************************************************
  private List<ClientCommunicationEndpoint> getEndpoints() {
    return _endpoints;
  }

  // **************************************************************************************************************************************
  //  *                                   getDelay
  // **************************************************************************************************************************************
  private int getDelay() {
    return _delay;
  }

  // **************************************************************************************************************************************
  //  *                                setDelay     
  // **************************************************************************************************************************************
  private void setDelay(int delay) {
    _delay = delay;
  }

  // **************************************************************************************************************************************
  //  *                                run     
  // **************************************************************************************************************************************
  @Override
  public void run() {
    // Only an InterruptedException clears this flag; every other failure is logged and monitoring
    // continues.
    boolean monitor = true;

    while (monitor) {
      try {
        if (_logger.isDebugEnabled()) {
          _logger.debug("CommunicationEndpoint Monitor - checking for disconnected endpoints");
        }

        // Every endpoint is visited on every pass, connected or not.
        for (ClientCommunicationEndpoint ep : getEndpoints()) {

          //  check if original connection state. If true and abnormal disconnect will
          //  display appropriate message after refill is invoked
          boolean epOriginalConnectionState = ep.isConnected();
          // A per-endpoint try means one failing endpoint cannot stop the others from being
          // checked in the same pass.
          try {
            if (_logger.isInfoEnabled() && !epOriginalConnectionState) {
              _logger.info("Endpoint not connected [name: {}, id: {}]. Attempting [re]connect...", ep.getName(), ep.getId());
            }

            // Called even for endpoints that already report connected, so refilling is not limited
            // to reconnects.
            ep.refillConnections();

            // Uses the state captured before the refill, so endpoints that were already up log
            // nothing. One that was down logs either reconnected or unsuccessful.
            if (_logger.isInfoEnabled() && !epOriginalConnectionState) {
              if (ep.isConnected())
                _logger.info("Endpoint reconnected [name: {}, id: {}]", ep.getName(), ep.getId());
              else 
                _logger.info("Endpoint reconnection was unsuccessful [name: {}, id: {}]", ep.getName(), ep.getId());
            }
          } catch (EndpointConnectException x) {
            // Four values are packed into an array to fill the four placeholders of the warning;
            // the retry delay shown is the same interval the next pass waits.
            Object[] logParams = { ep.getName(), ep.getId(), getDelay(), x.getMessage() };
            _logger.warn("Endpoint [name: {}, id: {}] reconnect failed [retry in: {} secs]: {}", logParams);
          } catch (RuntimeException x) {
            // Unexpected runtime failures are logged with their stack trace, and the loop
            // continues with the next endpoint.
            _logger.error("Error occurred while refilling CommunicationEndpoint [name: " + ep.getName() + ", id: " + ep.getId() + "]", x);
          }
        }

        // For example, a delay of 10 sleeps 10 * 1000 = 10000 ms before the next pass.
        Thread.sleep(getDelay() * 1000);

      } catch (InterruptedException e) {
        // Ending the loop here is the normal shutdown path.
        monitor = false;
        if (_logger.isInfoEnabled())
          _logger.info("CommunicationEndpoint Monitor was interrupted, system is probably shutting down");
      } catch (Exception x) {
        // Other exceptions thrown outside the per-endpoint try are logged, and the while loop runs
        // again.
        _logger.error("Error occurred while monitoring CommunicationEndpoint(s)", x);
      }
    }

    if (_logger.isInfoEnabled())
      _logger.info("CommunicationEndpoint Monitor - exiting");        
  }
}
