/*
 * Wraps an XML event reader so that peeking at or reading a Messaggio start element (name matched
 * ignoring case) whose Livello is above 10 throws an exception built from its Testo, Livello and
 * Tipo attributes. Both peek and nextEvent go through checkEvent, which inspects the upcoming
 * event without consuming it; lower-level messages pass through unchanged.
 */
package it.zenviro.loocup.connector.impl;

import it.zenviro.loocup.connector.SmeUpMessageException;

import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.stream.util.EventReaderDelegate;

/**
 * An {@link XMLEventReader} that detects a <code>Messaggio</code> XML element
 * and, when its level is above 10, throws an exception that contains the
 * details of the XML tag.
 * 
 */
public class SmeupEventReader extends EventReaderDelegate {

	private static final Logger LOGGER = Logger.getLogger(SmeupEventReader.class.getName());

	private static final String MESSAGGIO_TAG_NAME = "Messaggio";

	private static final String TESTO_ATTRIBUTE_NAME = "Testo";

	private static final String LIVELLO_ATTRIBUTE_NAME = "Livello";

	private static final String TIPO_ATTRIBUTE_NAME = "Tipo";

	public SmeupEventReader(XMLEventReader reader) {
		super(reader);
	}

	/**
	 * Uses peek so the event stays in the underlying stream and the caller still controls
	 * consumption.
	 */
	private XMLEvent checkEvent() throws XMLStreamException {
		XMLEvent xmlEvent = super.peek();

		// peek() returns null at the end of the stream
		if (xmlEvent != null && xmlEvent.isStartElement()) {
			StartElement startElement = xmlEvent.asStartElement();
			final String eventName = startElement.getName().getLocalPart();
			if (MESSAGGIO_TAG_NAME.equalsIgnoreCase(eventName)) {
				LOGGER.fine("The XML document contains message");

				SmeUpMessageException smeUpMessageException = createSmeUpMessageException(startElement);

				// A non-numeric Livello makes parseInt throw NumberFormatException; Livello "11"
				// throws the message exception, while "10" returns the event normally.
				if (Integer.parseInt(smeUpMessageException.getLivello()) > 10) {
					throw smeUpMessageException;
				}

			}
		}

		return xmlEvent;
	}

	/**
	 * Attributes are looked up by unqualified name, so namespaced attributes do not match; any
	 * missing attribute is left unset, and a missing Testo uses the no-argument constructor.
	 */
	private static SmeUpMessageException createSmeUpMessageException(StartElement startElement) {
		SmeUpMessageException smeUpMessageException = null;

		// get the message text
		Attribute testoAttribute = startElement.getAttributeByName(new QName(TESTO_ATTRIBUTE_NAME));
		if (testoAttribute != null) {
			smeUpMessageException = new SmeUpMessageException(testoAttribute.getValue());
		} else {
			smeUpMessageException = new SmeUpMessageException();
		}

		Attribute livelloAttribute = startElement.getAttributeByName(new QName(LIVELLO_ATTRIBUTE_NAME));
		if (livelloAttribute != null) {
			smeUpMessageException.setLivello(livelloAttribute.getValue());
		}

		Attribute tipoAttribute = startElement.getAttributeByName(new QName(TIPO_ATTRIBUTE_NAME));
		if (tipoAttribute != null) {
			smeUpMessageException.setTipo(tipoAttribute.getValue());
		}

		return smeUpMessageException;

	}

	/**
	 * Because the check runs before super.nextEvent(), a rejected Messaggio element is not
	 * consumed and stays next in the stream after the exception.
	 */
	@Override
	public XMLEvent nextEvent() throws XMLStreamException {
		// check the event before invoking super's nextEvent()
		checkEvent();

		return super.nextEvent();
	}

	@Override
	public XMLEvent peek() throws XMLStreamException {
		// Returns null at the end of the stream, as the underlying peek does.
		return checkEvent();
	}
}
