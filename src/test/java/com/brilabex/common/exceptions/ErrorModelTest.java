/*
 * Unit tests for the REST constant helpers and the exception translator. The first test checks
 * status, method and characteristic lookups, the content-type helpers, URL building and splitting,
 * and the path and response checks that throw InvalidRequestException. The second builds a
 * translator that maps only TimeoutException and follows exceptions through rethrowTranslated and
 * toServiceException to the status a service would return.
 */
package com.brilabex.common.exceptions;

import static org.junit.Assert.*;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.RESTAPIConstants.StatusCode;
import com.brilabex.common.exceptions.translate.BaseExceptionTranslator;
import org.junit.Test;

public class ErrorModelTest {

    /**
     * The translator's map holds one entry, TimeoutException to ERROR_DATAACCESS_TIMEOUT, and
     * getErrorCode looks up the exception's class name, passing null for a null exception.
     */
    static BaseExceptionTranslator translator() {
        return new BaseExceptionTranslator() {
            @Override
            protected void populateExceptionsToErrorCodesMap() {
                addToExceptionsToErrorCodesMap(java.util.concurrent.TimeoutException.class.getName(), ErrorCode.ERROR_DATAACCESS_TIMEOUT);
            }

            @Override
            public ErrorCode getErrorCode(Exception e) {
                return getErrorCode(e == null ? null : e.getClass().getName());
            }
        };
    }

    @Test
    public void restConstants() throws Exception {
        assertEquals(StatusCode.STATUS_I_AM_A_TEAPOT, StatusCode.fromBinaryCode((byte) 0x92));
        assertEquals(StatusCode.STATUS_COMM_ERROR, StatusCode.fromBinaryCode((byte) 0xE0));
        // A byte with no matching status gives null rather than an exception.
        assertNull(StatusCode.fromBinaryCode((byte) 0x01));
        assertEquals(StatusCode.STATUS_NOT_FOUND, StatusCode.fromHttpCode(404));
        assertTrue(StatusCode.STATUS_COMM_TIMEOUT.isError());
        assertFalse(StatusCode.STATUS_FOUND.isError());
        assertTrue(RESTAPIConstants.isError(302));
        assertTrue(RESTAPIConstants.isOK(204));
        assertEquals(RESTAPIConstants.Method.BINDREQUEST, RESTAPIConstants.Method.fromCode((byte) 0x0a));
        assertTrue(RESTAPIConstants.Method.DELETE.isAPIRequest());
        assertFalse(RESTAPIConstants.Method.BINDREQUEST.isAPIRequest());
        assertEquals(RESTAPIConstants.Characteristic.Unknown, RESTAPIConstants.Characteristic.fromCode((byte) 9));
        assertEquals("POST", RESTAPIConstants.getMethodName((byte) 3));
        assertEquals(RESTAPIConstants.Method.PUT, RESTAPIConstants.getMethod("put"));
        assertTrue(RESTAPIConstants.isRequest((byte) 0x15));
        assertTrue(RESTAPIConstants.isResponse(StatusCode.STATUS_SUCCESS.binaryCode()));
        assertEquals("application/json", RESTAPIConstants.getSupportedContentType("Application/JSON"));
        // A parameter after the media type makes the accept lookup return null, while the
        // content-type lookup above ignores case.
        assertNull(RESTAPIConstants.getSupportedAcceptType("application/json; charset=utf-8"));
        assertTrue(RESTAPIConstants.isImageType("APPLICATION/PDF"));
        assertEquals("/Brilabex/Things/", RESTAPIConstants.buildBaseURL("Things"));
        // With no characteristic the trailing name is dropped, leaving the base URL plus the
        // entity name.
        assertEquals("/Brilabex/Things/Pump1", RESTAPIConstants.createURI("Things", "Pump1", null, "x"));
        assertEquals("/Brilabex/Things/Pump1/Properties/p", RESTAPIConstants.createURI("Things", "Pump1", "Properties", "p"));
        // The expected array starts with an empty element and has none for the trailing slash.
        assertArrayEquals(new String[] {"", "Pump1", "Properties"}, RESTAPIConstants.splitURL("/Brilabex/Things/Pump1/Properties/", "Things"));
        RESTAPIConstants.checkPath("a/b");
        try {
            // A double dot anywhere in the path is refused with FORBIDDEN status.
            RESTAPIConstants.checkPath("a..b");
            fail();
        } catch (InvalidRequestException e) {
            assertEquals(StatusCode.STATUS_FORBIDDEN, e.getStatusCode());
        }
        try {
            // Text holding a CR/LF pair is refused, with the fixed web message asserted below.
            RESTAPIConstants.checkResponseString("x\r\nSet-Cookie: y");
            fail();
        } catch (InvalidRequestException e) {
            assertEquals("Illegal Content", e.getWebStatusMessage());
        }
    }

    @Test
    public void translateExceptions() throws Exception {
        BaseExceptionTranslator t = translator();
        assertTrue(t.isTranslationAvailable(new java.util.concurrent.TimeoutException()));
        assertFalse(t.isTranslationAvailable(new IllegalStateException()));
        // The message joins the exception's text and the context with " : ", and a null exception
        // yields the fixed text checked next.
        assertEquals("boom : while saving", t.getErrorMessage(new Exception("boom"), "while saving"));
        assertEquals("Message was null", t.getErrorMessage(null, ""));
        try {
            // With the first argument false the timeout is still translated into a
            // DataAccessException carrying the mapped code, and converting it for a service gives
            // COMM_TIMEOUT.
            t.rethrowTranslated(false, new java.util.concurrent.TimeoutException("slow"));
            fail();
        } catch (DataAccessException e) {
            assertEquals(ErrorCode.ERROR_DATAACCESS_TIMEOUT, e.getErrorCode());
            assertTrue(e.getMessage().endsWith("] Data store timeout error: [Unrecoverable data access error. Please contact the administrator]"));
            InvalidRequestException service = t.toServiceException(e);
            assertEquals(StatusCode.STATUS_COMM_TIMEOUT, service.getStatusCode());
        }
        try {
            // An unmapped exception falls back to ERROR_DATAACCESS_UNKOWN, while the status and
            // web message passed in here survive toServiceException.
            t.rethrowTranslated(true, "m", "web", StatusCode.STATUS_CONFLICT, new IllegalStateException("x"));
            fail();
        } catch (BrilabexRuntimeException e) {
            assertEquals(ErrorCode.ERROR_DATAACCESS_UNKOWN, e.getErrorCode());
            assertEquals(StatusCode.STATUS_CONFLICT, t.toServiceException(e).getStatusCode());
            assertEquals("web", t.toServiceException(e).getWebStatusMessage());
        }
        DataAccessException already = new DataAccessException(ErrorCode.ERROR_DATAACCESS_SYNTAX, "s");
        try {
            // An exception that already is a DataAccessException is rethrown as the same object,
            // not wrapped.
            t.rethrowTranslated(true, already);
            fail();
        } catch (DataAccessException e) {
            assertSame(already, e);
        }
        assertNull(t.toServiceException((DataAccessException) null));
        // fromErrorCode maps numeric codes back to the enum and returns null for unknown numbers.
        assertEquals(ErrorCode.ERROR_DATAACCESS_TIMEOUT, ErrorCode.fromErrorCode((short) 1012));
        assertNull(ErrorCode.fromErrorCode((short) 1));
    }
}
