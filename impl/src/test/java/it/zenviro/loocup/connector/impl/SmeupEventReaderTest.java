/*
 * Checks how SmeupEventReader treats message elements, parsing XML from a string with the default
 * StAX factory. A message of level 11 becomes a SmeUpMessageException carrying its Testo, Livello
 * and Tipo. A level of 10 leaves the element to be peeked and read as an ordinary start element.
 */
package it.zenviro.loocup.connector.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.zenviro.loocup.connector.SmeUpMessageException;

import java.io.StringReader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.junit.Test;

public class SmeupEventReaderTest {

	private static SmeupEventReader read(String xml) throws XMLStreamException {
		return new SmeupEventReader(XMLInputFactory.newInstance().createXMLEventReader(new StringReader(xml)));
	}

	@Test
	public void messageAboveLevelTenStopsTheReading() throws XMLStreamException {
		SmeupEventReader reader = read("<Risposta><MESSAGGIO Testo=\"Fermo\" Livello=\"11\" Tipo=\"E\"/></Risposta>");
		assertTrue(reader.nextEvent().isStartDocument());
		assertEquals("Risposta", reader.nextEvent().asStartElement().getName().getLocalPart());
		try {
			// The exception comes from the call that would return the message element, after the
			// document start and the root have been read.
			reader.nextEvent();
			fail();
		} catch (SmeUpMessageException e) {
			assertEquals("Fermo", e.getMessage());
			assertEquals("11", e.getLivello());
			assertEquals("E", e.getTipo());
		}
	}

	@Test
	public void messageOfLevelTenPasses() throws XMLStreamException {
		SmeupEventReader reader = read("<Messaggio Testo=\"Nota\" Livello=\"10\"/>");
		reader.nextEvent();
		assertTrue(reader.peek().isStartElement());
		assertEquals("Messaggio", reader.nextEvent().asStartElement().getName().getLocalPart());
	}
}
