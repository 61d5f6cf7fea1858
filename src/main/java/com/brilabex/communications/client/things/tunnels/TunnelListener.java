/*
 * Callbacks that a Tunnel fires on bind, open, close and error.
 */
package com.brilabex.communications.client.things.tunnels;

public interface TunnelListener {
	void onBound(Tunnel tunnel);
	void onOpen(Tunnel tunnel);
	void onClose(Tunnel tunnel);
	void onError(Tunnel tunnel);
}
