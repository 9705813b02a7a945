package com.amazonaws.mobileconnectors.lambdainvoker;

/** Stand-in for the AWS Lambda invoker: a function that answered with an error. */
public class LambdaFunctionException extends RuntimeException {
    private final String details;

    public LambdaFunctionException(String message, String details) {
        super(message);
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
