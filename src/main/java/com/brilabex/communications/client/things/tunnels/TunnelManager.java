/*
 * Keeps a registry of tunnels keyed by tunnel id and exposes two private platform services,
 * StartTunnel and CompleteTunnel, that add and remove entries. Starting a tunnel registers it and,
 * if no scheduler exists yet, starts a single-thread scheduler that runs two periodic checkers.
 * Both checkers and CompleteTunnel end tunnels through the synchronized stopTunnel, which closes
 * the tunnel, removes it and, when the map empties, stops the scheduler. A later StartTunnel
 * starts it again.
 */
package com.brilabex.communications.client.things.tunnels;

import com.brilabex.communications.client.ClientConfigurator;
import com.brilabex.communications.client.things.VirtualThing;
import com.brilabex.metadata.annotations.BrilabexServiceDefinition;
import com.brilabex.metadata.annotations.BrilabexServiceParameter;
import com.brilabex.metadata.annotations.BrilabexServiceResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TunnelManager extends VirtualThing {
	/**
	 * Period of the closed-tunnel sweep in milliseconds, twice the idle sweep period; both sweeps
	 * first run INITIAL_DELAY ms after the monitor starts.
	 */
	private static final int CLOSED_CHECK_FREQ = 10000;
	private static final int IDLE_CHECK_FREQ = 5000;
	private static final int INITIAL_DELAY = 1000;
	public static final String PATH = "/Brilabex/WSTunnelServer";
	public static final String ThingName="_TunnelManager_";
	private final static Logger LOG = LoggerFactory.getLogger(TunnelManager.class);

	/**
	 * Null while no tunnels are being watched; startMonitor and stopMonitor create and clear it
	 * under the instance lock.
	 */
	private ScheduledExecutorService monitor;
	/**
	 * Set by the executor's thread factory so stopMonitor can tell whether it is running on the
	 * monitor thread itself.
	 */
	private Thread monitorThread;
	private ConcurrentHashMap<String, Tunnel> tunnels = new ConcurrentHashMap<String, Tunnel>();
	private ClientConfigurator config;
	
	public TunnelManager(ClientConfigurator config) {
		
		super();
		this.config = config;
		super.initializeFromAnnotations();
		
	}
	
	@BrilabexServiceDefinition(name = "StartTunnel", description = "Open a tunnel to this Thing", category = "Tunneling", isPrivate = true)
	@BrilabexServiceResult(name = "result", description = "", baseType = "NOTHING")
	public void StartTunnel(
							@BrilabexServiceParameter(name = "tid", description = "Id of the tunnel", baseType = "STRING") String tid,
							@BrilabexServiceParameter(name = "type", description = "Type of tunnel, tcp or udp", baseType = "STRING") String type,
							@BrilabexServiceParameter(name = "chunksize", description = "Max size of tunnel data to send", baseType = "INTEGER", aspects = { "defaultValue:16384" }) Integer chunksize,
							@BrilabexServiceParameter(name = "startup_timeout", description = "How long tunnel can remain initially idle before it will be closed", baseType = "INTEGER", aspects = { "defaultValue:90000" }) Integer startup_timeout,
							@BrilabexServiceParameter(name = "idle_timeout", description = "How long tunnel can remain idle before it will be closed", baseType = "INTEGER", aspects = { "defaultValue:300000" }) Integer idle_timeout,
							@BrilabexServiceParameter(name = "read_timeout", description = "Read timout on tunnel socket", baseType = "INTEGER", aspects = { "defaultValue:10" }) Integer read_timeout,
							@BrilabexServiceParameter(name = "connection", description = "The connection parameters", baseType = "JSON") JSONObject connection
			) throws Exception {

		
		// The connection JSON must carry host, port and num_connects. org.json throws a
		// JSONException for a missing or non-numeric key, and because these reads sit outside the
		// try block, that exception reaches the caller without being wrapped in a TunnelException.
		String host = connection.getString("host");
		int port = connection.getInt("port");
		int num_connects = connection.getInt("num_connects");
		
		//Enable the monitor
		try {
			
			LOG.info("Starting tunnel with tid: " + tid + " to " + host + ":" + port);
			// putIfAbsent keeps the first tunnel registered under a tid. A repeated StartTunnel
			// with the same tid still constructs a Tunnel, but the existing map entry is not
			// replaced.
			tunnels.putIfAbsent(tid, new Tunnel(type,
												host, 
												port, 
												PATH, 
												this.config, 
												tid, 
												startup_timeout, 
												idle_timeout, 
												read_timeout, 
												chunksize,
												num_connects));
			// Called on every start; startMonitor does nothing if the scheduler already exists.
			startMonitor();
			
		} catch (Exception e) {
			LOG.error("Start tunnel Connection interrupted", e);
			throw new TunnelException("Start tunnel Connection interrupted", e);
		}
	}
	
	@BrilabexServiceDefinition(name = "CompleteTunnel", description = "Stop a tunnel to this Thing", category = "Tunneling", isPrivate = true)
	@BrilabexServiceResult(name = "result", description = "", baseType = "NOTHING")
	public void CompleteTunnel(
							@BrilabexServiceParameter(name = "tid", description = "Id of the tunnel", baseType = "STRING")String tid,
							@BrilabexServiceParameter(name = "start_time", description = "Start time of the tunnel", baseType = "DATETIME")DateTime start_time,
							@BrilabexServiceParameter(name = "stop_time", description = "Stop time of the tunnel", baseType = "DATETIME")DateTime stop_time,
							@BrilabexServiceParameter(name = "peer_name", description = "Name of the peer connected to this tunnel", baseType = "STRING")String peer_name,
							@BrilabexServiceParameter(name = "connection", description = "The connection parameters", baseType = "JSON") JSONObject connection
							)
							throws Exception {
		// Only tid is used; the times, peer name and connection parameters are accepted to match
		// the service signature.
		this.stopTunnel(tid);
	}
	

	private synchronized void startMonitor() {
		if(this.monitor == null) {
			LOG.debug("Starting tunnel monitor");
			//Schedule 2 tasks on a single thread to check tunnels for idleness/close.
			this.monitor = Executors.newSingleThreadScheduledExecutor(r -> monitorThread = new Thread(r));
			this.monitor.scheduleAtFixedRate(new IdleTunnelChecker(), INITIAL_DELAY, IDLE_CHECK_FREQ, TimeUnit.MILLISECONDS);
			this.monitor.scheduleAtFixedRate(new ClosedTunnelChecker(),INITIAL_DELAY, CLOSED_CHECK_FREQ, TimeUnit.MILLISECONDS);
		}
	}
	
	private synchronized void stopMonitor() {
		if(this.monitor != null) {
			LOG.debug("Stopping tunnel monitor");
			// Clearing the field before waiting means a StartTunnel that takes the lock during the
			// wait below creates a fresh scheduler instead of reusing the one being shut down.
			ScheduledExecutorService stopping = this.monitor;
			Thread stoppingThread = monitorThread;
			this.monitor = null;
			try {
				// shutdown lets a checker that is already running finish, and under the default
				// executor policy it cancels the remaining periodic runs.
				stopping.shutdown();
				// The checkers stop the monitor from its own thread, which must not wait for itself.
				if (Thread.currentThread() != stoppingThread) {
					// Waits up to 10 seconds, polling every 100 ms; if the executor still has not
					// terminated by then, shutdownNow interrupts the running checker.
					long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
					// Wait with the lock released so a running checker can finish.
					while (!stopping.isTerminated() && System.currentTimeMillis() < deadline) {
						this.wait(100);
					}
					if (!stopping.isTerminated()) {
						stopping.shutdownNow();
					}
				}
			} catch (InterruptedException e) {
				LOG.error("Exception during TunnelManager shutdown.", e);
				// Restores the interrupt flag so the caller can still see the interruption.
				Thread.currentThread().interrupt();
			}
		}
	}
	
	private synchronized void stopTunnel(String tID) {
		LOG.info("Stopping tunnel: " + tID);
		// An unknown tid only logs. A tunnel that is already closed is removed without calling
		// close again.
		if(this.tunnels.containsKey(tID)){
			if(this.getTunnel(tID) != null && !this.getTunnel(tID).isClosed()){
				this.getTunnel(tID).close(true);
			}
			this.tunnels.remove(tID);
			
			//If there are no more tunnels, shutdown the monitor.
			if(this.tunnels.size() == 0) {
				this.stopMonitor();
			}
		}
	}
	
	public Tunnel getTunnel(String tID) {
		return this.tunnels.get(tID);
	}
	
	
	@Override
	public synchronized void shutdown(){
		LOG.info("Shutting down the TunnelManager");
		// ConcurrentHashMap iterators are weakly consistent, so removing each entry through
		// stopTunnel while looping does not throw. Once the last entry is gone, stopTunnel also
		// stops the monitor.
		for (Map.Entry<String, Tunnel> tunnel: this.tunnels.entrySet()){
			this.stopTunnel(tunnel.getKey());
		}
	}
	
	
	
	
	
	/**
	 * Runs on the monitor thread every IDLE_CHECK_FREQ ms and stops each tunnel whose last
	 * activity lies at least its idle timeout in the past. For example, with an idle timeout of
	 * 300000 ms and last activity at 1000 ms, the tunnel is stopped on the first sweep at or after
	 * 301000 ms.
	 */
	private class IdleTunnelChecker extends Thread {
		@Override
		public void run() {
			LOG.debug("Checking for idle tunnels");
			//check the last active time of each and if it is old enough, shutdown that tunnel
			for (Map.Entry<String, Tunnel> tunnel: tunnels.entrySet()){
				long now = System.currentTimeMillis();
				long lastActive = tunnel.getValue().getLastActiveTime().get();
				long age = now - lastActive;
				if(age >= tunnel.getValue().getIdleTimeout()) {
					LOG.debug("Closing idle tunnel: " + tunnel.getKey() + " with age: " + age + "ms" );
					// If this stops the last tunnel, stopMonitor is entered on the monitor thread
					// itself and skips its wait.
					stopTunnel(tunnel.getKey());
				}
			}
		}
	}

	/**
	 * Runs every CLOSED_CHECK_FREQ ms to drop tunnels that closed on their own; stopTunnel skips
	 * close for these and only removes them.
	 */
	private class ClosedTunnelChecker extends Thread {
		@Override
		public void run() {
			LOG.debug("Checking for closed tunnels");
			for (Map.Entry<String, Tunnel> tunnel: tunnels.entrySet()){
				if(tunnel.getValue().isClosed()) {
					LOG.debug("Removing closed tunnel: " + tunnel.getKey());
					stopTunnel(tunnel.getKey());
				}
			}
		}
	}
	
}
