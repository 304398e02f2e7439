package com.syrerio.dsm.adminapi.api;

/**
 * The result of an admin operation as the caller gets it: table rows or JSON
 * output, separators, process id and error code.
 */
public class DsmResultBean {
    /** The table rows, each a String[] of its column values. */
    private Object[] _result;

    /** The error code, 0 until set. */
    private int _errorCode;

    /** The process id of the operation. */
    private int _processNum;

    /** The grouping separator of the numbers in the rows. */
    private String _groupingSeparator;

    /** The decimal separator of the numbers in the rows. */
    private String _decimalSeparator;

    /** The JSON output, one array a result stream. */
    private String[] _JSONResultList;

    /** @return the table rows, each a String[] of its column values */
    public Object[] getResult() {
        return _result;
    }

    /** @param result the table rows */
    public void setResult(Object[] result) {
        _result = result;
    }

    /** @return the error code, 0 until set */
    public int getErrorCode() {
        return _errorCode;
    }

    /** @param errorCode the error code */
    public void setErrorCode(int errorCode) {
        _errorCode = errorCode;
    }

    /** @return the process id of the operation */
    public int getProcessNum() {
        return _processNum;
    }

    /** @param processNum the process id of the operation */
    public void setProcessNum(int processNum) {
        _processNum = processNum;
    }

    /** @return the grouping separator of the numbers in the rows */
    public String getGroupingSeparator() {
        return _groupingSeparator;
    }

    /** @param groupingSeparator the grouping separator */
    public void setGroupingSeparator(String groupingSeparator) {
        _groupingSeparator = groupingSeparator;
    }

    /** @return the decimal separator of the numbers in the rows */
    public String getDecimalSeparator() {
        return _decimalSeparator;
    }

    /** @param decimalSeparator the decimal separator */
    public void setDecimalSeparator(String decimalSeparator) {
        _decimalSeparator = decimalSeparator;
    }

    /** @return the JSON output, one array a result stream */
    public String[] getJSONResultList() {
        return _JSONResultList;
    }

    /** @param JSONResultList the JSON output, one array a result stream */
    public void setJSONResultList(String[] JSONResultList) {
        _JSONResultList = JSONResultList;
    }
}
