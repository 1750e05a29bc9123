/* Stand-in for the Google consent library (com.google.ads.consent), not served: called members only. */
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED
}
