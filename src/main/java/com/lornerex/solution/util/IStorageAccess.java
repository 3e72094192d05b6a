/*
 * Re-exports the mk.advanced.computing storage access interface in this package without adding
 * members.
 */
package com.lornerex.solution.util;

public interface IStorageAccess extends mk.advanced.computing.util.IStorageAccess {

}
