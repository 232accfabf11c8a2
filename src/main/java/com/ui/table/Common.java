package com.ui.table;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class Common {
    /**
     * Reads an XML table: every child element of the root is a row, every child element of a row
     * is a column (name = tag, value = trimmed text).
     */
    public static DataTable readXmlToTable(InputStream in)
            throws ParserConfigurationException, SAXException, IOException {
        // Parse errors and read errors are thrown to the caller; no partial table is returned.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        DataTable dt = new DataTable();
        for (Node r = doc.getDocumentElement().getFirstChild(); r != null; r = r.getNextSibling()) {
            // Text and whitespace between rows are skipped; only elements become rows.
            if (r.getNodeType() != Node.ELEMENT_NODE) continue;
            DataRow row = new DataRow();
            for (Node c = r.getFirstChild(); c != null; c = c.getNextSibling()) {
                // getTextContent joins the text of nested elements too. A tag repeated in one row
                // keeps only its last value.
                if (c.getNodeType() == Node.ELEMENT_NODE)
                    row.setValue(c.getNodeName(), c.getTextContent().trim());
            }
            dt.AddRow(row);
        }
        return dt;
    }
}
