/*
 * Holds a friend's local number, name and server number; it has setters only.
 */
package kr.co.welsafen.mergemasterv2.info;

public class FriendInfo {
	
	int	no;
	String	name;		//이름
	int	serverNo;		//서버번호
	
	public void setNo(int no) {
		this.no = no;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setServerNo(int serverNo) {
		this.serverNo = serverNo;
	}
}
