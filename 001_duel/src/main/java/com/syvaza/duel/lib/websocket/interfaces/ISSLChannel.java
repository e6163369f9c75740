/*
 * Lets an implementing type hand out the SSLEngine it uses.
 */
package com.syvaza.duel.lib.websocket.interfaces;

import javax.net.ssl.SSLEngine;

public interface ISSLChannel {

	SSLEngine getSSLEngine();
	
}
