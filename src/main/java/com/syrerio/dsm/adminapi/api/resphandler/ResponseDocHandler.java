package com.syrerio.dsm.adminapi.api.resphandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the server's response document into rows of column values:
 * {@code <response groupingSeparator="," decimalSeparator="."><row><col>NODE1</col><col>1,024.5</col></row>…</response>}
 */
public class ResponseDocHandler extends DefaultHandler {
    /** The rows read so far, each a String[] of its column values. */
    private final List<String[]> _rows = new ArrayList<>();

    /** The column values of the row being read. */
    private List<String> _row;

    /** The text of the column being read, null outside a column. */
    private StringBuilder _col;

    private String _groupingSeparator;
    private String _decimalSeparator;

    /**
     * Makes a handler for a document of the given server; every level writes
     * the document in the same form.
     *
     * @param servVersion the server's version
     * @param servRelease the server's release
     * @param servLevel the server's level
     * @param servSubLevel the server's sublevel
     */
    public ResponseDocHandler(int servVersion, int servRelease, int servLevel, int servSubLevel) {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("response".equals(qName)) {
            _groupingSeparator = attributes.getValue("groupingSeparator");
            _decimalSeparator = attributes.getValue("decimalSeparator");
        } else if ("row".equals(qName)) {
            _row = new ArrayList<>();
        } else if ("col".equals(qName)) {
            _col = new StringBuilder();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (_col != null) {
            _col.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("col".equals(qName)) {
            _row.add(_col.toString());
            _col = null;
        } else if ("row".equals(qName)) {
            _rows.add(_row.toArray(new String[0]));
        }
    }

    /**
     * @return one String[] of column values a row, in document order, or null
     *         when the document holds no row
     */
    public Object[] getResults() {
        return _rows.isEmpty() ? null : _rows.toArray();
    }

    /** @return the grouping separator from the root's attributes */
    public String getGroupingSeparator() {
        return _groupingSeparator;
    }

    /** @return the decimal separator from the root's attributes */
    public String getDecimalSeparator() {
        return _decimalSeparator;
    }
}
