/* Stand-in for the networking library's request priority (see AndroidNetworking). */
package com.androidnetworking.common;

public enum Priority {
    LOW
}
