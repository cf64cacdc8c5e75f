/* Stand-in for the Chartboost SDK (see README): the stand-in never fails, so no error is named. */
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
    }

    public enum CBClickError {
    }
}
