/*
 * Lets encoding decide, field by field, whether a collected field is written.
 */
package cn.calbetor.module.json;

public interface FieldFilter {
	boolean accept(FieldInfo info);
}
