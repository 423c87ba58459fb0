/*
 * Maps between JSON node trees and plain Java objects by reflection over public fields.
 * decodeValue classifies the target type with FieldInfo.typeIndex as one of seventeen scalar
 * kinds, a non-array object or an array. It checks the node kind against that class, then recurses
 * into array elements or object members and finishes leaves with parsePrimitive. A string node may
 * stand in for an array or object, in which case convertToken re-parses its text. encodeValue
 * walks a live object the same way, building array and object writers and leaving scalars as they
 * are.
 */
package cn.calbetor.module.json;

import cn.calbetor.module.json.decode.ArrayNode;
import cn.calbetor.module.json.decode.IncompleteJsonException;
import cn.calbetor.module.json.decode.JsonNode;
import cn.calbetor.module.json.decode.JsonParser;
import cn.calbetor.module.json.decode.MalformedJsonException;
import cn.calbetor.module.json.decode.ObjectNode;
import cn.calbetor.module.json.encode.JsonArrayWriter;
import cn.calbetor.module.json.encode.JsonEncodeException;
import cn.calbetor.module.json.encode.JsonObjectWriter;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public final class JsonMapper {
	/**
	 * Returns the node itself when its kind equals the requested one; a STRING node is re-parsed
	 * and its first decoded node kept only if it has the requested kind; any other mismatch, a
	 * null node or a parse exception gives null.
	 */
	private static JsonNode convertToken(JsonNode node, int type) {
		JsonNode newNode = null;
		
		if (null != node) {
			int originalType = node.getType();
			
			if (type == originalType) {
				newNode = node;
			} else if (1 == originalType){ // STRING
				JsonParser parser = null;
				
				try {
					// 创建仅仅用于解析当前string元素的解析器
					parser = new JsonParser();
					parser.append(node.getText());
					
	    			List<JsonNode> decoded = new ArrayList<JsonNode>();
	    			
	    			// 读取当前string元素中的第一个元素
	    			while (decoded.size() != 1) {
	    				newNode = parser.parse(decoded);
	    			}
				} catch (IncompleteJsonException | MalformedJsonException e) {
					newNode = null;
				}
				
				if (null != newNode && newNode.getType() != type) {
					newNode = null;
				}
			}
		}
		
		return newNode;
	}
	
	/**
	 * type is a FieldInfo.typeIndex value; for 0 to 16 the result is never null, since every such
	 * index has a default below, and it is always boxed so Field.set can take it.
	 */
	private static Object parsePrimitive(int type, JsonNode node) {
		Object newValue = null;
		
		// A null node or a JSON null skips parsing, so the value comes from the default switch.
		if (null != node && node.getType() != 4) { // 4: NULL
			switch (type) {
				case 5: // Double
					try {
						newValue = Double.valueOf(node.getText());
					} catch (NumberFormatException e) {
						
					}
					break;
				case 4: // Float
					try {
						newValue = Float.valueOf(node.getText());
					} catch (NumberFormatException e) {
						
					}
					break;
				case 0: // Byte
					try {
						newValue = Byte.valueOf(node.getText());
					} catch (NumberFormatException e) {
						
					}
					break;
				case 1: // Short
					try {
						newValue = Short.valueOf(node.getText());
					} catch (NumberFormatException e) {
						
					}
					break;
				case 2: // Integer
					try {
						newValue = Integer.valueOf(node.getText());
					} catch (NumberFormatException e) {
						
					}
					break;
				case 7: // Boolean
					try {
						// Boolean.valueOf does not throw; any text other than true, ignoring case,
						// yields false, so text 1 gives false.
						newValue = Boolean.valueOf(node.getText());
					} catch (NumberFormatException e) {
						
					}
					break;
				case 3: // Long
					try {
						newValue = Long.valueOf(node.getText());
					} catch (NumberFormatException e) {
						
					}
					break;
				case 6: // Character
					try {
						// decodeValue already rejected texts whose length is not exactly one.
						newValue = node.getText().charAt(0);
					} catch (NumberFormatException e) {
						
					}
					break;
				case 8: // String
					try {
						newValue = node.getText();
					} catch (NumberFormatException e) {
						
					}
					break;
					
				case 14: // double
					try {
						newValue = Double.valueOf(node.getText());
					} catch (NumberFormatException e) {
						
					}
					break;
				case 13: // float
					try {
						newValue = Float.valueOf(node.getText());
					} catch (NumberFormatException e) {
						
					}
					break;
				case 9: // byte
					try {
						newValue = Byte.valueOf(node.getText());
					} catch (NumberFormatException e) {
						
					}
					break;
				case 10: // short
					try {
						newValue = Short.valueOf(node.getText());
					} catch (NumberFormatException e) {
						
					}
					break;
				case 11: // int
					try {
						newValue = Integer.valueOf(node.getText());
					} catch (NumberFormatException e) {
						
					}
					break;
				case 16: // boolean
					try {
						newValue = Boolean.valueOf(node.getText());
					} catch (NumberFormatException e) {
						
					}
					break;
				case 12: // long
					try {
						newValue = Long.valueOf(node.getText());
					} catch (NumberFormatException e) {
						
					}
					break;
				case 15: // char
					try {
						newValue = node.getText().charAt(0);
					} catch (NumberFormatException e) {
						
					}
					break;
			}
		}

		// 无法解析时使用默认值
		if (null == newValue) {
			// For example, an int field with text 12.5 makes Integer.valueOf throw, lands here and
			// becomes Integer 0; a String only gets "" from a null or JSON null node.
			switch (type) {
				case 5: // Double
				case 14: // double
					newValue = Double.valueOf(0);
					break;
				case 4: // Float
				case 13: // float
					newValue = Float.valueOf(0);
					break;
				case 0: // Byte
				case 9: // byte
					newValue = Byte.valueOf((byte)0);
					break;
				case 1: // Short
				case 10: // short
					newValue = Short.valueOf((short)0);
					break;
				case 2: // Integer
				case 11: // int
					newValue = Integer.valueOf(0);
					break;
				case 7: // Boolean
				case 16: // boolean
					newValue = Boolean.valueOf(false);
					break;
				case 3: // Long
				case 12: // long
					newValue = Long.valueOf(0);
					break;
				case 6: // Character
				case 15: // char
					newValue = Character.valueOf('\0');
					break;
				case 8: // String
					newValue = "";
					break;
			}
		}
		
		return newValue;
	}
	
	/**
	 * Starts with no field list and no fallback provider; a null or JSON null node still yields a
	 * default: zero, "", an empty array or a fresh instance.
	 */
	public static Object decode(Class type, JsonNode node) {
		return decodeValue(type, node, null, null);
	}
	
	/**
	 * fields, when non-null, is the already collected list for type, passed down so elements of
	 * one class are not reflected again; tokenProvider supplies nodes for absent members. Returns
	 * null when the node kind does not fit or instantiation fails.
	 */
	private static Object decodeValue(Class type, JsonNode node, FieldInfo[] fields, TokenProvider tokenProvider) {
		boolean fit = true;
		Object value = null;
		int fieldType = FieldInfo.typeIndex(type);// 字段类型
		
		// 判断节点类型是否符合字段类型，不符合时返回null
		if (node != null) {
			int nodeType = node.getType();
			
			// A JSON null fits every type and becomes a default further down.
			if (nodeType == 4) { // NULL
				fit = true;
			} else {
				switch (fieldType){
	    			case 7: // Boolean
	    			case 16: // boolean
	    				if (nodeType != 3 && nodeType != 1) { // BOOL, STRING
	        				fit = false;
	        			}
	    				break;
	    				
	    			case 0:
	    			case 1:
	    			case 2:
	    			case 3:
	    			case 4:
	    			case 5:
	    			case 9:
	    			case 10:
	    			case 11:
	    			case 12:
	    			case 13:
	    			case 14:
	    				if (nodeType != 2 && nodeType != 1) { // NUM, STRING
	        				fit = false;
	        			}
	    				break;
	    				
	    			case 6: // Character
	    			case 15: // char
	    				// Any node kind fits a char when its text is exactly one character, so the
	    				// string "x" fits and "xy" does not.
	    				if (node.getText() == null || node.getText().length() != 1) {
	        				fit = false;
	        			}
	    				break;
	    				
	    			case -1: // 非数组对象
	    				// STRING is accepted here and for arrays because convertToken may re-parse
	    				// its text into a map or list.
	    				if (nodeType != 5 && nodeType != 1) { // MAP, STRING
	        				fit = false;
	        			}
	    				break;
	    				
	    			case -2: // 数组
	    				if (nodeType != 6 && nodeType != 1) { // LIST, STRING
	        				fit = false;
	        			}
	    				break;
	    				
	    			case 8: // String
	    				break;
				}
			}
		}
		
        // fit only turns false inside the non-null branch, so node is non-null here; the mismatch
        // is just printed and value stays null.
        if (!fit) {
        	String typeName = FieldInfo.typeName(fieldType);
        	
        	String nodeName;
        	
        	switch (node.getType()) {
	        	case 9:
	        		nodeName = " COLON";
	        		break;
	        		
	        	case 1:
	        		nodeName = " STRING";
	        		break;
	        		
	        	case 2:
	        		nodeName = " NUM";
	        		break;
	        		
	        	case 4:
	        		nodeName = " NULL";
	        		break;
	        		
	        	case 10:
	        		nodeName = " COMMA";
	        		break;
	        		
	        	case 6:
	        		nodeName = " LIST";
	        		break;
	        		
	        	case 5:
	        		nodeName = " MAP";
	        		break;
	        		
	        	case 3:
	        		nodeName = " BOOL";
	        		break;
	        		
	        	case 8:
	        		nodeName = " END_LIST";
	        		break;
	        		
	        	case 7:
	        		nodeName = " END_MAP";
	        		break;
				
				default:
					nodeName = "unknow";
					break;
        	}
        	
        	Exception e = new Exception("类型不匹配("+typeName+","+nodeName+")");
        	e.printStackTrace();
        }
		
        if (fit) {
        	if (fieldType == -2) {
        		Class clazz = type.getComponentType();

        		// An object component's fields are collected once here and reused by every element
        		// call.
        		if (FieldInfo.typeIndex(clazz) == -1) {
        			fields = FieldInfo.collectFields(clazz);
        		}
        		
        		// 转成对应的节点
        		ArrayNode arrayNode = (ArrayNode) convertToken(node, 6);
        		
        		int arraySize;
        		
        		// A null, a JSON null or a string that does not parse to a list gives an empty
        		// array, not null.
        		if (arrayNode == null) {
        			arraySize = 0;
        		} else {
        			arraySize = arrayNode.getSize();
        		}
        		
        		value = Array.newInstance(clazz, arraySize);
        		
        		for (int i=0; i<arraySize; i++) {
        			JsonNode eleNode = arrayNode.getElement(i);
    				
    				Object ele = decodeValue(clazz, eleNode, fields, tokenProvider);

    				Array.set(value, i, ele);
        		}
        	} else if (fieldType == -1) {
        		// objectNode is null for a null node, a JSON null or an unusable string; the
        		// instance is then created but no member is set.
        		ObjectNode objectNode = (ObjectNode) convertToken(node, 5);
        		
        		Class clazz = type;
				
        		if (fields == null) {
        			fields = FieldInfo.collectFields(clazz);
        		}

        		try {
					// Class.newInstance needs an accessible no-argument constructor; otherwise the
					// trace is printed and null returned.
					value = clazz.newInstance();
					
					if (objectNode != null) {
						for (FieldInfo info : fields) {
							// 获取该字段在当前节点的子节点(根据字段名称)
							JsonNode eleNode = objectNode.getMember(info.field.getName());
							
							// The provider is consulted only when the member name is absent, once
							// per missing member.
							if (eleNode == null && tokenProvider != null) {
								eleNode = tokenProvider.getToken();
							}
							
							// Members decode with fields null, so their class is reflected afresh;
							// without a provider a missing member decodes from null, turning an
							// int member into 0 and a String into "" rather than leaving it
							// untouched.
							Object ele = decodeValue(info.field.getType(), eleNode, null, tokenProvider);
							
							// A mismatched member gives null, which a primitive field cannot take: it keeps its value.
							if (ele != null || !info.field.getType().isPrimitive()) {
								info.field.set(value, ele);
							}
						}
					}
				} catch (InstantiationException e) {
					e.printStackTrace();
					value = null;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					value = null;
				}
        	} else {
        		// Remaining kinds 0 to 16 are scalars.
        		value = parsePrimitive(fieldType, node);
        	}
        }
		
		return value;
	}
	
	/**
	 * fieldFilter may be null to include every collected field.
	 */
	public static Object encode(Object element, FieldFilter fieldFilter) {
		return encodeValue(element, null, fieldFilter);
	}
	
	/**
	 * Returns null for a null element or when reading a member or putting it into the writer
	 * throws; fields plays the same role as in decodeValue.
	 */
	private static Object encodeValue(Object element, FieldInfo[] fields, FieldFilter fieldFilter) {
		Object encoded = null;
		
		if (element != null) {
			Class clazz = element.getClass();
			int type = FieldInfo.typeIndex(clazz);
			
			if (type == -2) {
				clazz = clazz.getComponentType();
				
				int componentType = FieldInfo.typeIndex(clazz);
				
				// Only object components get a field list, computed once and handed to every
				// element call.
				if (componentType == -1) {
					fields = FieldInfo.collectFields(clazz);
				}
				
				JsonArrayWriter arrayWriter = new JsonArrayWriter();
				
				for (int i=0, size=Array.getLength(element); i<size; i++) {
					Object ele = Array.get(element, i);
					
					Object value = encodeValue(ele, fields, fieldFilter);
					
					// Null elements are encoded as null and still added.
					arrayWriter.add(value);
				}
				
				encoded = arrayWriter;
			} else if (type == -1) {
				if (fields == null) {
					fields = FieldInfo.collectFields(clazz);
				}
				
				try {
	    			JsonObjectWriter objectWriter = new JsonObjectWriter();
	    			
	    			for (FieldInfo info : fields) {
	    				String name = info.field.getName();
	    				
	    				// The filter receives the FieldInfo with its type index, so it can skip
	    				// members by kind or by name.
	    				if (fieldFilter == null || fieldFilter.accept(info)) {
	    					Object value = info.field.get(element);
	    					
	    					// Passing null makes a nested object collect its own field list.
	    					value = encodeValue(value, null, fieldFilter);
	    					
	    					objectWriter.put(name, value);
	    				}
	    			}
	    			
	    			encoded = objectWriter;
				} catch (JsonEncodeException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else {
				// 基本类型及字符串原样返回
				encoded = element;
			}
		}
		
		return encoded;
	}
}
