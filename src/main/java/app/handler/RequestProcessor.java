/*
 * Abstract base whose subclasses turn a request and its options into a ProcessResult.
 */
package app.handler;

import model.Request;
import model.RequestOptions;

import result.ProcessResult;

public abstract class RequestProcessor {

    public abstract ProcessResult process(Request request, RequestOptions requestOptions);
}
