package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse (the Facebook service is not rebuilt here): the
 * answer of a Graph request, which here always carries the error that stopped it.
 */
public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
