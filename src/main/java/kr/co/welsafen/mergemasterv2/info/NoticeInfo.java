/*
 * Holds one row of the notice list. The type tells a plain notice from a link, as the field note
 * gives it, and the date stays as the server's text without being parsed.
 */
package kr.co.welsafen.mergemasterv2.info;

public class NoticeInfo {
	
	int	no;
	String	title;		//제목
	String	memo;		//내용
	int	type;		//1000 공지, 1002 링크
	String	url;
	String	reg_edit;		//등록일
	
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getReg_edit() {
		return reg_edit;
	}
	public void setReg_edit(String reg_edit) {
		this.reg_edit = reg_edit;
	}
}
