/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.ss.ttuploader;

public interface AbstractListenner {
}
