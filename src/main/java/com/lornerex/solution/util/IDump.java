/*
 * Re-exports the mk.advanced.computing dump interface in this package without adding members.
 */
package com.lornerex.solution.util;

public interface IDump extends mk.advanced.computing.util.IDump {

}
