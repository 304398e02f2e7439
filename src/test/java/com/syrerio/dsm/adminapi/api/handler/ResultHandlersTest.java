/*
 * Tests the JSON and table result handlers on in-memory result streams: well-formed output, empty
 * output, output whose read throws an RcException, and iterators that mix streams with other
 * objects. Helpers build streams with a chosen process id and result code, response documents with
 * any number of rows, and untyped iterators. The table tests check rows, separators, process id
 * and the conversion of failure codes. They also check that a multi-stream run stops at the first
 * stream with a nonzero code.
 */
package com.syrerio.dsm.adminapi.api.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.syrerio.dsm.adminapi.api.DsmResultBean;
import com.syrerio.dsm.adminapi.session.AdmResultStream;
import com.syrerio.dsm.adminapi.session.BaseSessionHandler;
import com.syrerio.dsm.adminapi.session.RcException;
import com.syrerio.dsm.adminapi.session.ServerInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

public class ResultHandlersTest {

    private final TableResultHandler _table = new TableResultHandler(
            new BaseSessionHandler(new ServerInfo(8, 1, 2, 0)), false);

    private static AdmResultStream stream(String output, int procId, int rc) {
        return new AdmResultStream(new ByteArrayInputStream(output.getBytes(StandardCharsets.UTF_8)), procId, rc);
    }

    /** A stream whose output fails with a return code. */
    private static AdmResultStream failing(int rc) {
        // Every read throws, and because RcException is an IOException it passes through the
        // readers like a real I/O failure; the result code stays 0, so only the read failure
        // shows.
        return new AdmResultStream(new InputStream() {
            @Override
            public int read() throws RcException {
                throw new RcException(rc);
            }
        }, 1, 0);
    }

    /**
     * Each row has two columns, the given name and "1,024.5", and the decimal separator is always
     * "."; doc(",") with no names gives a response without rows.
     */
    private static String doc(String grouping, String... rows) {
        StringBuilder xml = new StringBuilder("<response groupingSeparator=\"" + grouping + "\" decimalSeparator=\".\">");
        for (String row : rows) {
            xml.append("<row><col>").append(row).append("</col><col>1,024.5</col></row>");
        }
        return xml.append("</response>").toString();
    }

    /**
     * The raw cast lets a plain String sit among the streams, so the tests can check that items
     * which are not streams are skipped.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Iterator<AdmResultStream> items(Object... items) {
        return (Iterator) Arrays.asList(items).iterator();
    }

    @Test
    public void jsonSingleStreamWrapsObjectsIntoAnArray() throws Exception {
        JsonResultHandler json = new JsonResultHandler(false);
        DsmResultBean bean = new DsmResultBean();
        json.setSingleResult(stream("{\"a\":1}{\"b\":2}", 1, 0), bean);
        assertArrayEquals(new String[] { "[{\"a\":1},{\"b\":2}]" }, bean.getJSONResultList());

        // Empty output still gives one entry, "[]", not null.
        json.setSingleResult(stream("", 1, 0), bean);
        assertArrayEquals(new String[] { "[]" }, bean.getJSONResultList());

        try {
            json.setSingleResult(failing(7), bean);
            fail("RcException expected");
        } catch (RcException e) {
            assertEquals(7, e.rc());
        }
    }

    @Test
    public void jsonMultipleStreamsGiveOneEntryPerStream() throws Exception {
        DsmResultBean bean = new DsmResultBean();
        // Three items give two entries: the String is skipped, and the failing stream becomes a
        // msg entry holding the exception's text.
        new JsonResultHandler(false).setMultipleResults(
                items(stream("{\"a\":1}", 1, 0), "not a stream", failing(7)), bean);
        String[] list = bean.getJSONResultList();
        assertEquals(2, list.length);
        assertEquals("[{\"a\":1}]", list[0]);
        assertEquals("[{\"msg\":{\"def\":\"" + new RcException(7) + "\"}}]", list[1]);
    }

    @Test
    public void tableSingleStreamFillsRowsSeparatorsAndCodes() throws Exception {
        DsmResultBean bean = new DsmResultBean();
        _table.setSingleResult(stream(doc(",", "NODE1", "NODE2"), 42, 0), bean);
        assertEquals(2, bean.getResult().length);
        assertArrayEquals(new String[] { "NODE2", "1,024.5" }, (String[]) bean.getResult()[1]);
        assertEquals(",", bean.getGroupingSeparator());
        assertEquals(".", bean.getDecimalSeparator());
        assertEquals(42, bean.getProcessNum());
        assertEquals(0, bean.getErrorCode());
    }

    @Test
    public void tableErrorPaths() throws Exception {
        DsmResultBean bean = new DsmResultBean();
        // A truncated document is reported as code 206 in the bean rather than thrown.
        _table.setSingleResult(stream("<response><row>", 1, 0), bean);
        assertEquals("malformed document", 206, bean.getErrorCode());

        bean = new DsmResultBean();
        // Code -1 is RC_COMM_FAILURE, which convertRC turns into 210.
        _table.setSingleResult(failing(-1), bean);
        assertEquals("RcException, converted", 210, bean.getErrorCode());

        bean = new DsmResultBean();
        // Result code -2 is RC_TIMED_OUT, which checkTimeout turns into 212.
        _table.setSingleResult(stream(doc(","), 1, -2), bean);
        assertEquals("timeout result code, checked", 212, bean.getErrorCode());

        bean = new DsmResultBean();
        // A document without rows makes ResponseDocHandler return null, and the bean keeps the
        // result it already had and gets no separators.
        Object[] before = new Object[0];
        bean.setResult(before);
        _table.setSingleResult(stream(doc(","), 1, 0), bean);
        assertSame("no rows leave the result", before, bean.getResult());
        assertNull(bean.getGroupingSeparator());
    }

    @Test
    public void tableMultipleStreamsStopAfterFirstNonzeroCode() throws Exception {
        AdmResultStream unread = stream(doc(";", "NODE4"), 3, 0);
        DsmResultBean bean = new DsmResultBean();
        // The rows are NODE1 and NODE2 from the first stream and NODE3 from the stream with code
        // 5, three in all; the separator comes from the first stream.
        _table.setMultipleResults(items(stream(doc(",", "NODE1", "NODE2"), 1, 0), "not a stream",
                stream(doc(";", "NODE3"), 2, 5), unread), bean);
        Object[] rows = bean.getResult();
        assertEquals(3, rows.length);
        assertEquals("NODE1", ((String[]) rows[0])[0]);
        assertEquals("NODE3", ((String[]) rows[2])[0]);
        assertEquals(",", bean.getGroupingSeparator());
        assertEquals("code of the stream that stopped", 5, bean.getErrorCode());
        // The first byte of the last stream is still "<", so nothing read it after the stream with
        // code 5.
        assertEquals("stream after the failing one is not read", '<', unread.read());
    }
}
