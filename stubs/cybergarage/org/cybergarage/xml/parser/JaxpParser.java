/*
 * Stand-in for the CyberLink UPnP library's JaxpParser, which no registry serves: it parses with
 * the JDK's XML parser.
 */
package org.cybergarage.xml.parser;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;

public class JaxpParser {

	/**
	 * The root element of the document.
	 */
	public Node parse(InputStream input) throws ParserException {
		try {
			return new Node(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getDocumentElement());
		} catch (Exception e) {
			throw new ParserException(e);
		}
	}
}
