package cn.calbetor.ctrl.http;

import cn.calbetor.module.json.FieldFilter;
import cn.calbetor.module.json.FieldInfo;

final class UnderscoreFieldFilter implements FieldFilter { // 下划线开头的字段过滤
	@Override
	public boolean accept(FieldInfo fi) {
		// Reading charAt(0) relies on field names never being empty, which holds for every Java
		// field.
		char c = fi.field.getName().charAt(0);
		return c != '_';
	}
}
