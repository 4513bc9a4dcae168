/*
 * SheetResourceException subtype for generator failures, so handlers can tell them from file
 * loading errors while keeping the failing resource.
 */
package com.mirevo.smt.generator;

import com.mirevo.smt.config.resource.SheetResource;
import com.mirevo.smt.config.resource.SheetResourceException;

public class SheetGeneratorException extends SheetResourceException {

    public SheetGeneratorException(SheetResource<?> pSheetResource, String pMessage, Throwable pCause) {
        super(pSheetResource, pMessage, pCause);
    }

}
