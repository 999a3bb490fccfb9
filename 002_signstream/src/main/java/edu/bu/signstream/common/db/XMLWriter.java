package edu.bu.signstream.common.db;

import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.io.File;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates empty DOM documents and writes a root element, with everything under it, to a file.
 */
public class XMLWriter {

	protected XMLWriter() {

	}

	/**
	 * Returns a new empty document. The file name is only used in the error message, since the
	 * file itself is written later by saveDocument.
	 */
	public static Document createNewXMLDocument(String fileName) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.newDocument();
		} catch (ParserConfigurationException ex) {
			// Unchecked, so callers need no throws clause; it arises only when no parser can be
			// configured.
			throw new IllegalStateException("No XML document could be created for " + fileName, ex);
		}
	}

	/**
	 * Writes root as the document element of its owner document, as indented UTF-8 XML. A root
	 * that is not yet attached becomes the document element. Returns false when the file could not
	 * be written.
	 */
	public static boolean saveDocument(Element root, String fileName) {
		try {
			Document doc = root.getOwnerDocument();
			// A root that is already the document element is not appended again; a document holds
			// only one element.
			if (doc.getDocumentElement() == null) {
				doc.appendChild(root);
			}

			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			// The file is written in UTF-8, whatever the platform default.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// INDENT alone gives line breaks; this sets two spaces per level in the JDK's built-in
			// transformer.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(new DOMSource(doc), new StreamResult(new File(fileName)));
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			SS3SignStreamApplication.logger.log(Level.INFO, "File [" + fileName + "] could not be written: " + ex.getMessage());
			return false;
		}
	}
}
