/*
 * Stand-in for the CyberLink UPnP library's ParserException, which no registry serves.
 */
package org.cybergarage.xml;

public class ParserException extends Exception {
	public ParserException(Exception cause) {
		super(cause);
	}
}
