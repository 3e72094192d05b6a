/*
 * Re-exports the mk.advanced.computing logging interface in this package without adding members.
 */
package com.lornerex.solution.util;

public interface ILog extends mk.advanced.computing.util.ILog {

}
