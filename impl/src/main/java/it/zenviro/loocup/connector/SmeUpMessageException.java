/*
 * Lets a message from the server's answer end a StAX read as an XMLStreamException. Its level and
 * type are kept as strings and stay null unless their setters are called.
 */
package it.zenviro.loocup.connector;

import javax.xml.stream.XMLStreamException;

/**
 * A message of the server's answer, with its level and type.
 */
public class SmeUpMessageException extends XMLStreamException {

	private static final long serialVersionUID = 1L;

	private String livello;

	private String tipo;

	public SmeUpMessageException() {
		super();
	}

	public SmeUpMessageException(String testo) {
		super(testo);
	}

	public String getLivello() {
		return livello;
	}

	public void setLivello(String livello) {
		this.livello = livello;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
