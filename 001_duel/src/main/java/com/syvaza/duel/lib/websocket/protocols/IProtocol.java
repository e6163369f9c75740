/*
 * Contract for a protocol that checks a requested header and copies itself.
 */
package com.syvaza.duel.lib.websocket.protocols;

public interface IProtocol {

	boolean acceptProvidedProtocol(String inputProtocolHeader);

	String getProvidedProtocol();

	IProtocol copyInstance();

	String toString();

}
