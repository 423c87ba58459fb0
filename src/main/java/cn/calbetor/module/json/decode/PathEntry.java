/*
 * One step of the path the parser returns: the node's key, or null, and its index.
 */
package cn.calbetor.module.json.decode;

public final class PathEntry {
		private String name = null;
		private int position = 0;
		
		public final void setName(String inName){
			this.name = inName;
		}
		
		public final void setPosition(int inPos){
			this.position = inPos;
		}
	}
