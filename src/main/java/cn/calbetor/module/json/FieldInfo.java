/*
 * Classifies Java types for the JSON mapper and lists the public instance fields a class exposes.
 * typeIndex maps a class to a TYPE_NAMES slot or to -1 or -2, collectFields pairs each qualifying
 * field with that index, and typeName turns an index back into a label for messages.
 */
package cn.calbetor.module.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class FieldInfo {
	/**
	 * Order is the contract: 0 to 8 are the boxed types and String, 9 to 16 the primitives, and
	 * JsonMapper switches on these positions.
	 */
	private static final String[] TYPE_NAMES = {Byte.class.getSimpleName()
		, Short.class.getSimpleName()
		, Integer.class.getSimpleName()
		, Long.class.getSimpleName()
		, Float.class.getSimpleName()
		, Double.class.getSimpleName()
		, Character.class.getSimpleName()
		, Boolean.class.getSimpleName()
		, String.class.getSimpleName()
		, byte.class.getSimpleName()
		, short.class.getSimpleName()
		, int.class.getSimpleName()
		, long.class.getSimpleName()
		, float.class.getSimpleName()
		, double.class.getSimpleName()
		, char.class.getSimpleName()
		, boolean.class.getSimpleName()};
	
	public Field field;
	public int type;
	
	public static String typeName(int type) {
		String name;
		
		if (0 <= type && type < 17) {
			name = TYPE_NAMES[type];
		} else {
			if (-1 == type) {
				name = "非数组";
			} else if (-2 == type) {
				name = "数组";
			} else {
				name = "未知类型";
			}
		}
		
		return name;
	}
	
	/**
	 * Class.getFields includes inherited public fields; requiring modifiers exactly PUBLIC drops
	 * static and final ones. The array is sized for every field, then trimmed to those kept.
	 */
	public static FieldInfo[] collectFields(Class clazz) {
		Field[] fields = clazz.getFields();
		FieldInfo[] fieldTemp = new FieldInfo[fields.length];
		int fieldCount = 0;
		
		for (Field field : fields) {
			FieldInfo info;
			
			// 仅收集修饰符恰好为public的字段
			if (field.getModifiers() == Modifier.PUBLIC) {
				info = new FieldInfo();
				info.field = field;
				info.type = typeIndex(field.getType());
				
				fieldTemp[fieldCount] = info;
				fieldCount++;
			}
		}
		
		FieldInfo[] realFields = new FieldInfo[fieldCount];
		System.arraycopy(fieldTemp, 0, realFields, 0, fieldCount);
		
		return realFields;
	}
	
	// 返回TYPE_NAMES中的下标；非数组的其他类型返回-1，数组返回-2
	public static int typeIndex(Class clazz) {
		int index;
		
		if (!clazz.isArray()) {
			// Only simple names are compared, not packages.
			String typeName = clazz.getSimpleName();
			
			index = -1;
			
			for (int i=0; i<TYPE_NAMES.length; i++) {
				String s = TYPE_NAMES[i];
				
				if (s.equals(typeName)) {
					index = i;
					break;
				}
			}
		} else {
			index = -2;
		}
		
		return index;
	}
}
