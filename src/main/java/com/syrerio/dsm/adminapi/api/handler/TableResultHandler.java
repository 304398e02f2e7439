package com.syrerio.dsm.adminapi.api.handler;

import com.syrerio.dsm.adminapi.api.DsmRC;
import com.syrerio.dsm.adminapi.api.DsmResultBean;
import com.syrerio.dsm.adminapi.api.resphandler.ResponseDocErrHandler;
import com.syrerio.dsm.adminapi.api.resphandler.ResponseDocHandler;
import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.AdmResultStream;
import com.syrerio.dsm.adminapi.session.BaseSessionHandler;
import com.syrerio.dsm.adminapi.session.RcException;
import com.syrerio.dsm.adminapi.session.ServerInfo;
import com.syrerio.dsm.adminapi.util.ApiUtils;
import com.syrerio.dsm.adminapi.util.RC;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Processes and handles the output of an Admsvc operation 
 *  where the output format specified is table
 */
public class TableResultHandler implements IResultHandler, RC, DsmRC {
	/** API logger object */
	private static APILogger logger = APILogger.getLogger(APILogGroups.API);
	
	private BaseSessionHandler _sess;
	private boolean _usedFromApplet;

	/** Instantiate a TableResultHandler */
    public TableResultHandler(BaseSessionHandler baseSess, boolean usedFromApplet) {
    	_sess = baseSess;
    	_usedFromApplet = usedFromApplet;
    }

    /** 
     * Processes the results from the Admsvc execution when only one AdmResultStream object is returned.
     * After the results are processed a DsmResultBean will be returned.
     * 
     * @param stream - the AdmResultStream object returned from the Admsvc execution
     * @param retval - the DsmResultBean that will be returned to the caller 
     */
    @Override
    public void setSingleResult(AdmResultStream stream, DsmResultBean retval)
            throws RcException {
    	
    	ParseResultsToBean(stream, retval);
    }
    
    /** 
     * Processes the results from the Admsvc execution when multiple AdmResultStream objects are returned.
     * 
     * @param streams - an  Iterator object to AdmResultStream objects
     * @param retval - the DsmResultBean that will be returned to the caller
     */
    @Override
    public void setMultipleResults(Iterator<AdmResultStream> streams, DsmResultBean retval) throws IOException{
    	
    	  
    	String method = "setMultipleResults";
    	List<Object> objectList = new LinkedList<Object>();
    	int cumulativeRc = 0; //initialize the return code
    	boolean updSep = true;

    	
    	// Stops after the first stream whose error code is nonzero. That stream's results are
    	// still added, and its code is copied into retval.
    	while(streams.hasNext() && cumulativeRc == 0){
    		Object arssobj = streams.next();
    		if (arssobj instanceof AdmResultStream){
    			AdmResultStream arss = (AdmResultStream)arssobj;
    			// Each stream is parsed into its own bean so its error code and results stay apart
    			// from retval until they are merged.
    			DsmResultBean streamBean = new DsmResultBean();
    			ParseResultsToBean(arss, streamBean);
    			if (streamBean.getResult() != null) {
    				objectList.addAll(Arrays.asList(streamBean.getResult()));
    			}
    			cumulativeRc = streamBean.getErrorCode(); //set return code to most recent result
    			// The grouping and decimal separators are taken from the first stream only.
    			if (updSep){
    				retval.setGroupingSeparator(streamBean.getGroupingSeparator());
    				retval.setDecimalSeparator(streamBean.getDecimalSeparator());
    				updSep = false;
    			}
    		} else {
				logger.text(this, method, "expected AdmResultStream, found " + (arssobj==null?" null":arssobj.getClass().toString()));    			
    		}
    	}
    	// The results of all streams are flattened into one array in stream order.
    	retval.setResult(objectList.toArray());
    	retval.setErrorCode(cumulativeRc);
    	
    }


	
    /**
     * Never throws. It returns the error code left in retval. On an exception, 206 or the
     * converted rc is stored only if no code is set yet, so an earlier code is kept.
     */
    private int ParseResultsToBean(AdmResultStream stream, DsmResultBean retval) 
    {
		String method = "ParseResultsToBean";
		ServerInfo server = _sess.getServerInfo();
	
		try {
			if (!stream.hasResults())
	         {  
				// The result stream itself is parsed as the XML response document.
				InputSource doc = new InputSource(stream);
                
				// The handler is built with the server's version, release, level and sublevel.
				ResponseDocHandler docHandler = new ResponseDocHandler(server.getServVersion(), server.getServRelease(), server.getServLevel(), server.getServSubLevel());
	
				XMLReader reader = DsmXMLReaderFactory.createXMLReader(_usedFromApplet);
				reader.setContentHandler(docHandler);
				reader.setErrorHandler(new ResponseDocErrHandler());
				reader.parse(doc);
	
				logger.text(this, method, "xml doc has been parsed...");
				Object[] results = docHandler.getResults();
				if (results != null) {
					retval.setResult(results);
					retval.setGroupingSeparator(docHandler.getGroupingSeparator());
					retval.setDecimalSeparator(docHandler.getDecimalSeparator());
				} else {
					// If there are no results, the bean's result and separators stay as they were.
					// The error code is still set from the stream below.
					logger.logFFDC(this, method, "error: no results were found.");
				}
				
				if(!stream.hasResults()) {
					stream.close();
				}
			}

			// This runs whether or not the parse branch ran.
			logger.text(this, method, "ProcessId=" + stream.getProcId()
					+ ", rc=" + stream.getResultCode());
			retval.setProcessNum(stream.getProcId());
			// The stream's result code goes through ApiUtils.checkTimeout before it is stored.
			retval.setErrorCode(ApiUtils.checkTimeout(stream.getResultCode()));
		} catch (RcException rce) {
			if(retval.getErrorCode() == 0) {
				retval.setErrorCode(ApiUtils.convertRC(rce.rc()));
			}
			logger.exception(this, method, rce);
		} catch (SAXException saxe) {
			if(retval.getErrorCode() == 0) {
				retval.setErrorCode(206);
			}
			logger.exception(this, method, saxe);
		} catch (IOException ioe) {
			if(retval.getErrorCode() == 0) {
				retval.setErrorCode(206);
			}
			logger.exception(this, method, ioe);
		} catch (Exception e) {
			logger.exception(this, method, e);
			if(retval.getErrorCode() == 0) {
				retval.setErrorCode(206);
			}
		} finally {
			// the stream is closed when the parse fails too
			try {
				if(!stream.hasResults()) {
					stream.close();
				}
			} catch (IOException ioe) {
				logger.exception(this, method, ioe);
			}
		}

		return retval.getErrorCode();
	}//end ParseResultsToBean
}
