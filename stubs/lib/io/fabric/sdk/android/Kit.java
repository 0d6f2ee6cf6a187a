/* Stand-in for the crash-reporting service's kit type (a service not rebuilt here): nothing to report to. */
package io.fabric.sdk.android;

public abstract class Kit {
}
