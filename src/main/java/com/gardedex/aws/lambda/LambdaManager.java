/*
 * Sends one player event to a remote function. Each call builds Cognito credentials and an invoker
 * factory aimed at the lambda_endpoint string resource, packs the four arguments into a string
 * map, and invokes logPlayerEvent through a proxy of PlayerEventFunctions. Nothing is cached
 * between calls, and the call waits for the answer, so it belongs off the main thread.
 */
package com.gardedex.aws.lambda;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunction;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.gardedex.binions.R;
import com.gardedex.other.Constants;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.util.HashMap;
import java.util.Map;

public class LambdaManager {
    /**
     * The annotation names the remote function; the proxy sends the request map as the JSON body,
     * so the map keys become the event's field names.
     */
    public interface PlayerEventFunctions {
        @LambdaFunction(functionName = "logPlayerEvent")
        String logPlayerEvent(Map<String, String> request);
    }

    /**
     * Invokes the Lambda function that logs one player event. It may run before AppActivity has set
     * itself up, so the context is the engine's activity. Throws LambdaFunctionException when the
     * function fails.
     */
    public static String sendLogPlayerEvent(String playerUUID, String appPrefix, String eventDetail, String eventType) {
        // Cocos2dxHelper.sActivity must already be set by the engine's onCreate; while it is still
        // null this line throws NullPointerException.
        Context context = Cocos2dxHelper.sActivity.getApplicationContext();
        CognitoCachingCredentialsProvider credentials = new CognitoCachingCredentialsProvider(
                context, Constants.AWS_IDENTITY_POOL, Constants.COGNITO_REGION);
        LambdaInvokerFactory factory = new LambdaInvokerFactory(context, Constants.COGNITO_REGION, credentials,
                context.getString(R.string.lambda_endpoint));

        Map<String, String> request = new HashMap<>();
        request.put("playerUUID", playerUUID);
        request.put("appPrefix", appPrefix);
        request.put("eventDetail", eventDetail);
        request.put("eventType", eventType);
        // Returns the function's answer body as a string.
        return factory.build(PlayerEventFunctions.class).logPlayerEvent(request);
    }
}
