/*
 * Wraps a response's Result flag; Gson matches the capitalized field name to the JSON key.
 */
package com.evvivik.m2maplicaciones.mossos.model;

public class GenericResponseDataModel {

    private boolean Result;

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean result) {
        Result = result;
    }
}
