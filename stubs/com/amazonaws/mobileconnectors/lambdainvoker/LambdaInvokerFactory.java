package com.amazonaws.mobileconnectors.lambdainvoker;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the AWS Lambda invoker. build() makes a proxy of an interface whose methods carry
 * {@link LambdaFunction}: each call posts its argument as JSON to the endpoint's invocation path of
 * that function and returns the answer's body. An error answer throws LambdaFunctionException.
 * Requests are not signed; the credentials provider is only kept.
 */
public class LambdaInvokerFactory {
    private final String endpoint;

    public LambdaInvokerFactory(Context context, Regions region, AWSCredentialsProvider provider, String endpoint) {
        this.endpoint = endpoint;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> functions) {
        return (T) Proxy.newProxyInstance(functions.getClassLoader(), new Class<?>[]{functions}, (proxy, method, args) -> {
            LambdaFunction function = method.getAnnotation(LambdaFunction.class);
            String name = function.functionName().isEmpty() ? method.getName() : function.functionName();
            // Only a single Map argument is sent, through org.json, whereas the AWS invoker
            // serializes any argument object with its JSON binder.
            String body = new JSONObject((Map<?, ?>) args[0]).toString();
            // The answer body is returned raw whatever the method's return type, where the AWS
            // invoker deserializes it into that type.
            return invoke(name, body);
        });
    }

    private String invoke(String name, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(endpoint + "/2015-03-31/functions/" + name + "/invocations").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = conn.getResponseCode();
        String answer = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
        String functionError = conn.getHeaderField("X-Amz-Function-Error");
        if (status >= 400 || functionError != null) {
            throw new LambdaFunctionException(name + " failed: " + (functionError != null ? functionError : status), answer);
        }
        return answer;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream is = in) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
