/*
 * Empty abstract base type for storage classes; declares no members.
 */
package app.storage;

public abstract class Storage {
}
