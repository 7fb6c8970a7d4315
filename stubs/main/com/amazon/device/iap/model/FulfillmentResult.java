// Stand-in for the Amazon In-App Purchasing SDK's FulfillmentResult: see README.
package com.amazon.device.iap.model;

public enum FulfillmentResult { FULFILLED }
