/*
 * Stand-in for the Umeng update SDK, which no registry serves: the description of an available
 * update, as the update listener reads it.
 */
package com.umeng.update;

/**
 * An available update: its version name, its size in bytes (as text) and its change log.
 */
public class UpdateResponse {

    public String version;
    public String target_size;
    public String updateLog;
}
