/*
 * Starts a Weld container, borrows two connections from its ConnectionFactory, closes one and
 * borrows again to show whether the same object comes back. It then reads each XML file named in
 * the arguments through SmeupEventReader and prints the local name of every start element.
 */
package it.zenviro.connection.example;

import it.zenviro.connection.pool.ConnectionFactory;
import it.zenviro.loocup.connector.Connection;
import it.zenviro.loocup.connector.SmeUpMessageException;
import it.zenviro.loocup.connector.impl.SmeupEventReader;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.XMLEvent;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * Borrows connections from the pool in a CDI container, as the server hosting the back end would,
 * then reads the XML files named on the command line through {@link SmeupEventReader}.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // try-with-resources closes the container before any file is read, after all three
        // connections are closed inside.
        try (WeldContainer container = new Weld().initialize()) {
            ConnectionFactory factory = container.select(ConnectionFactory.class).get();
            Connection first = factory.getConnection();
            Connection second = factory.getConnection();
            System.out.println("First connection valid: " + first.isValid());
            System.out.println("Second connection valid: " + second.isValid());
            first.close();
            Connection next = factory.getConnection();
            // Compares identity: true only when the factory hands out the very object closed
            // above.
            System.out.println("Closed connection given back: " + (next == first));
            next.close();
            second.close();
        }
        for (String file : args) {
            System.out.println(file + ":");
            try (InputStream in = new FileInputStream(file)) {
                SmeupEventReader reader = new SmeupEventReader(XMLInputFactory.newInstance().createXMLEventReader(in));
                while (reader.hasNext()) {
                    XMLEvent event = reader.nextEvent();
                    if (event.isStartElement()) {
                        System.out.println(event.asStartElement().getName().getLocalPart());
                    }
                }
            } catch (SmeUpMessageException e) {
                // A SmeUpMessageException ends only the current file, whose stream the try still
                // closes, and the loop moves on to the next one; any other exception leaves main.
                System.out.println("Message, Livello " + e.getLivello() + ", Tipo " + e.getTipo() + ": " + e.getMessage());
            }
        }
    }
}
