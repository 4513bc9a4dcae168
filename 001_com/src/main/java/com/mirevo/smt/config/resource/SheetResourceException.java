/*
 * Unchecked exception that records which sheet resource failed, alongside the message and cause,
 * so a handler can tell the failing resource.
 */
package com.mirevo.smt.config.resource;

public class SheetResourceException extends RuntimeException {

    private final SheetResource<?> sheetResource;

    public SheetResourceException(SheetResource<?> pSheetResource, String pMessage, Throwable pCause) {
        super(pMessage, pCause);
        sheetResource = pSheetResource;
    }

    public SheetResource<?> getSheetResource() {
        return sheetResource;
    }

}
