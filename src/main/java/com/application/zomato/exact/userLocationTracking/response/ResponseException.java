/*
 * Checked exception with a message, which ResponseChecker throws for null or 405 responses.
 */
package com.application.zomato.exact.userLocationTracking.response;

public class ResponseException extends Exception
{
    public ResponseException(String message)
    {
        super(message);
    }
}
