/*
 * Sync response. Each Card carries one card's contact fields and is matched to a request by its
 * carduuid.
 */
package cn.calbetor.ctrl.module;

/** getdata 的返回: 服务器时间和名片的识别结果 */
public final class RpSync extends RpBase {
	public long ptime;
	public Card[] cards;

	public static class Card {
		public String carduuid;
		public int status; // 3 无法识别, 6 识别中, 9 已识别
		public int fields; // 识别进度 (百分比)
		public String name;
		public String duty;
		public String mobile1;
		public String mobile2;
		public String email;
		public String tel1;
		public String tel2;
		public String fax;
		public String cname;
		public String address;
		public String website;
		public String logo;
	}
}
