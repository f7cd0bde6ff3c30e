/*
 * Holds one comment on a board post: its own number, the number of the post it belongs to, the
 * author's name and picture, the text, the date and the server's report count.
 */
package kr.co.welsafen.mergemasterv2.ppom.info;

public class PpomCommentInfo {
	
	int	no;
	String	name;		//작성자
	String	memo;		//댓글 내용
	int	o_no;		//원글 번호
	String	date;
	String	myPic;		//작성자 프로필 이미지
	/**
	 * This is the server's total of reports. The once-per-comment mark for this device is kept
	 * separately in AusPref, under siren_ followed by the comment number.
	 */
	int	siren;		//신고수
	
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public void setO_no(int o_no) {
		this.o_no = o_no;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getMyPic() {
		return myPic;
	}
	public void setMyPic(String myPic) {
		this.myPic = myPic;
	}
	public int getSiren() {
		return siren;
	}
	public void setSiren(int siren) {
		this.siren = siren;
	}
}
