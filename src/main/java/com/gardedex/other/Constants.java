/*
 * Holds app-wide constants: the Cognito identity pool and region, the table prefix and event type
 * that PCheck sends with suspicious-activity logs, and a set of short string fragments.
 */
package com.gardedex.other;

import com.amazonaws.regions.Regions;

public class Constants {
    public static final String AWS_IDENTITY_POOL = "us-east-1:00000000-0000-0000-0000-000000000000";
    public static final Regions COGNITO_REGION = Regions.US_EAST_1;
    /**
     * Follows COGNITO_REGION, so changing that region moves DynamoDB as well.
     */
    public static final Regions DYNAMODB_REGION = COGNITO_REGION;

    public static final String APP_DB_PREFIX = "Binions_";

    public static final String D_S1 = "Q=";
    public static final String D_S2 = "Nnzl+";
    public static final String D_S3 = "zV6+Orx3";
    public static final String D_S4 = "JYU";
    public static final String D_S5 = "aP6nTTIr7Q";
    public static final String S1 = "rJOCHw6/";
    public static final String S2 = "KY=";
    public static final String S3 = "I2E0sGsE8";
    public static final String S4 = "M6L7s";
    public static final String S5 = "TIr";
    public static final String SUSPICIOUS = "SUSPICIOUS";
}
