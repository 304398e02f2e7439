package com.syrerio.dsm.adminapi.api.handler;

import com.syrerio.dsm.adminapi.api.DsmRC;
import com.syrerio.dsm.adminapi.api.DsmResultBean;
import com.syrerio.dsm.adminapi.logging.APILogGroups;
import com.syrerio.dsm.adminapi.logging.APILogger;
import com.syrerio.dsm.adminapi.session.AdmResultStream;
import com.syrerio.dsm.adminapi.session.RcException;
import com.syrerio.dsm.adminapi.util.RC;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Processes and handles the output of an Admsvc operation 
 *  where the output format specified is JSON
 */
public class JsonResultHandler implements IResultHandler, RC, DsmRC {
	/** API logger object */
	private static APILogger logger = APILogger.getLogger(APILogGroups.API);
	
	private boolean _usedFromApplet;

	/**Instantiate a JsonResultHandler*/
    public JsonResultHandler(boolean usedFromApplet) {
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
    	
    	// RcException is passed to the caller, while an IOException is logged, sets error code 206
    	// and leaves the bean's JSON result list unset.
    	String method = "setSingleResult";
    	try {
			retval.setJSONResultList(new String[] { fixResult(stream.getAsString()) });
		} catch (RcException e) {
			throw e;
		} catch (IOException e) {
			logger.exception(this, method, e);
			retval.setErrorCode(206);
		}
    }
    
    /** 
     * Processes the results from the Admsvc execution when multiple AdmResultStream objects are returned.
     * 
     * @param it - an  Iterator object to AdmResultStream objects
     * @param retval - the DsmResultBean that will be returned to the caller
     */
    @Override
    public void setMultipleResults(Iterator<AdmResultStream> it, DsmResultBean retval) throws IOException{
    
    	  
    	String method = "setMultipleResults";
    	int cumulativeRc = 0; //init the return code
    	List<String> rtnList = new ArrayList<String>();
    	
    	while(it.hasNext() && cumulativeRc == 0){
    		Object arssobj = it.next();
    		if (arssobj instanceof AdmResultStream){
    			AdmResultStream arss = (AdmResultStream)arssobj;
    			try {
    				String strResult = fixResult(arss.getAsString());
					rtnList.add(strResult);
				} catch (Exception e) {
					// A stream that fails still adds one entry, an error message in the same
					// array-of-"msg" shape, so there is one entry per stream read.
					rtnList.add("[{\"msg\":{\"def\":\"" + e.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}]");
				}
    		} else {
				// Items that are not AdmResultStream are logged and skipped, adding no entry to
				// the list.
				logger.text(this, method, "expected AdmResultStream, found " + (arssobj==null?" null":arssobj.getClass().toString()));    			
    		}
    	}
    	retval.setJSONResultList(rtnList.toArray(new String[]{}));
    }
      
    /** Wraps concatenated JSON objects into a JSON array */
    private String fixResult(String result) {
		// Example: {"a":1}{"b":2} becomes [{"a":1},{"b":2}]. Only a "}{" with nothing between the
		// braces is split.
		StringBuffer rtnBuff = new StringBuffer("[");
    	if(result != null && result.startsWith("{")) {
    		rtnBuff.append(result.replaceAll("\\}\\{", "},{"));
    		rtnBuff.append("]");
    		result = rtnBuff.toString();
    	} else if(result == null || result.equalsIgnoreCase("")){
    		result = "[]";
    	}			
    	return result;
    }
}
